package josh.achartengine;

import android.view.MotionEvent;

import josh.achartengine.tools.PanListener;
import josh.achartengine.tools.ZoomListener;

/**
 * Interface for the graphical view touch handling facility.
 */
public interface ITouchHandler {
  /**
   * Handles a touch event.
   * 
   * @param event the event
   * @return true if the event was handled, otherwise false
   */
  boolean handleTouch(MotionEvent event);

  /**
   * Adds a new zoom listener.
   * 
   * @param listener the zoom listener
   */
  void addZoomListener(ZoomListener listener);

  /**
   * Removes a zoom listener.
   * 
   * @param listener the zoom listener
   */
  void removeZoomListener(ZoomListener listener);

  /**
   * Adds a new pan listener.
   * 
   * @param listener the pan listener
   */
  void addPanListener(PanListener listener);

  /**
   * Removes a pan listener.
   * 
   * @param listener the pan listener
   */
  void removePanListener(PanListener listener);
}
