package josh.achartengine.tools;

/**
 * A chart zoom event.
 * 
 */
public class ZoomEvent {
  /** The zoom type: in or out. */
  private boolean mZoomIn;
  /** The zoom rate. */
  private float mZoomRate;

  /**
   * Creates a new chart zoom event.
   * 
   * @param zoomIn if the event is a zoom in one (out otherwise)
   * @param zoomRate the zoom rate
   */
  public ZoomEvent(boolean zoomIn, float zoomRate) {
    // Both fields are set only here and have no setters, so an event never changes after creation.
    mZoomIn = zoomIn;
    mZoomRate = zoomRate;
  }

  /**
   * Returns if this is a zoom in event.
   * 
   * @return if this is a zoom in one
   */
  public boolean isZoomIn() {
    return mZoomIn;
  }

  /**
   * Returns the zoom rate.
   * 
   * @return the zoom rate
   */
  public float getZoomRate() {
    return mZoomRate;
  }
}
