package josh.achartengine.tools;

/**
 * A chart zoom listener interface. This is designed to be implemented by
 * clients to get notifications when a zoom in/out is applied to the rendered chart.
 * 
 */
public interface ZoomListener {
  /**
   * Called when a zoom in/out is applied to the chart.
   * 
   * @param zoomEvent the zoom event
   */
  void zoomApplied(ZoomEvent zoomEvent);

  /**
   * Called when a zoom reset is applied to the chart.
   */
  void zoomReset();
}
