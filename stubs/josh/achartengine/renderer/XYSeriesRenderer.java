// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/** How one series is drawn: its line, its points and its value labels. */
public class XYSeriesRenderer {
  private boolean mDisplayChartValues, mFillPoints;
  private int mColor = Color.BLUE, mChartValuesTextColor = Color.WHITE;
  private float mLineWidth = 1, mChartValuesTextSize = 10, mChartValuesSpacing = 5;
  private Paint.Align mChartValuesTextAlign = Paint.Align.CENTER;
  private josh.achartengine.chart.PointStyle mPointStyle;

  public boolean isDisplayChartValues() {
    return mDisplayChartValues;
  }

  public void setDisplayChartMaxValues(boolean display) {
    mDisplayChartValues = display;
  }

  public int getColor() {
    return mColor;
  }

  public void setColor(int color) {
    mColor = color;
  }

  public float getLineWidth() {
    return mLineWidth;
  }

  public void setLineWidth(float width) {
    mLineWidth = width;
  }

  public void setPointStyle(josh.achartengine.chart.PointStyle style) {
    mPointStyle = style;
  }

  public boolean isFillPoints() {
    return mFillPoints;
  }

  public void setFillPoints(boolean fill) {
    mFillPoints = fill;
  }

  public float getChartValuesTextSize() {
    return mChartValuesTextSize;
  }

  public void setChartValuesTextSize(float size) {
    mChartValuesTextSize = size;
  }

  public float getChartValuesSpacing() {
    return mChartValuesSpacing;
  }

  public void setChartValuesSpacing(float spacing) {
    mChartValuesSpacing = spacing;
  }

  public Paint.Align getChartValuesTextAlign() {
    return mChartValuesTextAlign;
  }

  public void setChartValuesTextAlign(Paint.Align align) {
    mChartValuesTextAlign = align;
  }

  public int getChartValuesTextColor() {
    return mChartValuesTextColor;
  }

  public void setChartValuesTextColor(int color) {
    mChartValuesTextColor = color;
  }
}
