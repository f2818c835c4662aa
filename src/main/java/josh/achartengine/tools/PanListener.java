package josh.achartengine.tools;

/**
 * A chart pan listener interface. This is designed to be implemented by
 * clients to get notified when a pan is applied to the rendered chart.
 * 
 */
public interface PanListener {
  /**
   * Called when a pan is applied to the rendered chart.
   */
  void panApplied();
}
