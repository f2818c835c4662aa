// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.chart;

import josh.achartengine.model.XYMultipleSeriesDataset;
import josh.achartengine.renderer.XYMultipleSeriesRenderer;

/** A chart drawn on x and y axes from a dataset and its renderer. */
public abstract class XYChart extends AbstractChart {
  protected XYMultipleSeriesDataset mDataset;
  protected XYMultipleSeriesRenderer mRenderer;

  protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
    mDataset = dataset;
    mRenderer = renderer;
  }

  public XYMultipleSeriesRenderer getRenderer() {
    return mRenderer;
  }
}
