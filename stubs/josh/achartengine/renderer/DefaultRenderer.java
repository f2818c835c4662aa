// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** The settings shared by all charts, and the renderers of their series. */
public class DefaultRenderer {
  /**
   * Title, grid, axes, labels, legend, click, pan and zoom settings are only stored here and no
   * stub chart reads them, whereas achartengine's charts draw and act on them.
   */
  private String mChartTitle = "";
  private boolean mShowGrid, mShowAxes = true, mShowLabels = true, mShowLegend = true;
  private int mBackgroundColor;
  private boolean mApplyBackgroundColor, mClickEnabled, mInScroll, mPanEnabled = true, mExternalZoomEnabled;
  private final List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();

  public void addSeriesRenderer(XYSeriesRenderer renderer) {
    mRenderers.add(renderer);
  }

  public int getSeriesRendererCount() {
    return mRenderers.size();
  }

  public XYSeriesRenderer getSeriesRendererAt(int index) {
    return mRenderers.get(index);
  }

  public void setChartTitle(String title) {
    mChartTitle = title;
  }

  public void setShowGrid(boolean showGrid) {
    mShowGrid = showGrid;
  }

  public void setShowAxes(boolean showAxes) {
    mShowAxes = showAxes;
  }

  public void setShowLabels(boolean showLabels) {
    mShowLabels = showLabels;
  }

  public void setShowLegend(boolean showLegend) {
    mShowLegend = showLegend;
  }

  public int getBackgroundColor() {
    return mBackgroundColor;
  }

  public void setBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public boolean isApplyBackgroundColor() {
    return mApplyBackgroundColor;
  }

  public void setApplyBackgroundColor(boolean apply) {
    mApplyBackgroundColor = apply;
  }

  public void setClickEnabled(boolean enabled) {
    mClickEnabled = enabled;
  }

  public boolean isInScroll() {
    return mInScroll;
  }

  public void setInScroll(boolean inScroll) {
    mInScroll = inScroll;
  }

  public void setPanEnabled(boolean enabled) {
    mPanEnabled = enabled;
  }

  public void setExternalZoomEnabled(boolean enabled) {
    mExternalZoomEnabled = enabled;
  }
}
