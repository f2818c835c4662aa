// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.renderer;

/** The axis ranges, margins and point size of a chart on x and y axes. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
  private String mXTitle = "", mYTitle = "";
  private double mXAxisMin, mXAxisMax, mYAxisMin, mYAxisMax;
  private float mPointSize = 3;
  /** top, left, bottom, right */
  private int[] mMargins = { 20, 30, 10, 20 };
  private boolean mPanXEnabled = true, mPanYEnabled = true;

  public void setXTitle(String title) {
    mXTitle = title;
  }

  public void setYTitle(String title) {
    mYTitle = title;
  }

  public double getXAxisMin() {
    return mXAxisMin;
  }

  public void setXAxisMin(double min) {
    mXAxisMin = min;
  }

  public double getXAxisMax() {
    return mXAxisMax;
  }

  public void setXAxisMax(double max) {
    mXAxisMax = max;
  }

  public double getYAxisMin() {
    return mYAxisMin;
  }

  public void setYAxisMin(double min) {
    mYAxisMin = min;
  }

  public double getYAxisMax() {
    return mYAxisMax;
  }

  public void setYAxisMax(double max) {
    mYAxisMax = max;
  }

  public float getPointSize() {
    return mPointSize;
  }

  public void setPointSize(float size) {
    mPointSize = size;
  }

  public int[] getMargins() {
    return mMargins;
  }

  public void setMargins(int[] margins) {
    mMargins = margins;
  }

  public void setPanEnabled(boolean enabledX, boolean enabledY) {
    mPanXEnabled = enabledX;
    mPanYEnabled = enabledY;
  }
}
