// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.chart;

import josh.achartengine.renderer.DefaultRenderer;

/** A chart that is not drawn on x and y axes; it keeps its renderer. */
public abstract class RoundChart extends AbstractChart {
  protected DefaultRenderer mRenderer;

  public DefaultRenderer getRenderer() {
    return mRenderer;
  }
}
