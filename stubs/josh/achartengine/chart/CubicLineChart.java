// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import josh.achartengine.model.TimeSeries;
import josh.achartengine.model.XYMultipleSeriesDataset;
import josh.achartengine.renderer.XYMultipleSeriesRenderer;
import josh.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as a line through its points, scaled into the rectangle by the renderer's
 * axis ranges and margins (top, left, bottom, right), with a point and a value label at each point.
 * NaN values are skipped and break the line.
 */
public class CubicLineChart extends XYChart {
  private final float mSmoothness;

  public CubicLineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, float smoothness) {
    super(dataset, renderer);
    mSmoothness = smoothness;
  }

  @Override
  public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
    XYMultipleSeriesRenderer r = mRenderer;
    if (r.isApplyBackgroundColor()) {
      paint.setColor(r.getBackgroundColor());
      paint.setStyle(Paint.Style.FILL);
      canvas.drawRect(x, y, x + width, y + height, paint);
    }
    int[] m = r.getMargins();
    float left = x + m[1], top = y + m[0];
    float w = width - m[1] - m[3], h = height - m[0] - m[2];
    double xRange = r.getXAxisMax() - r.getXAxisMin();
    double yRange = r.getYAxisMax() - r.getYAxisMin();
    for (int s = 0; s < mDataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
      TimeSeries series = mDataset.getSeriesAt(s);
      XYSeriesRenderer sr = r.getSeriesRendererAt(s);
      float px = Float.NaN, py = Float.NaN;
      for (int i = 0; i < series.getItemCount(); i++) {
        double value = series.getY(i);
        if (Double.isNaN(value)) {
          px = Float.NaN;
          continue;
        }
        float cx = (float) (left + (xRange == 0 ? w / 2 : (series.getX(i) - r.getXAxisMin()) / xRange * w));
        float cy = (float) (top + h - (yRange == 0 ? h / 2 : (value - r.getYAxisMin()) / yRange * h));
        paint.setColor(sr.getColor());
        paint.setStrokeWidth(sr.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        if (!Float.isNaN(px)) {
          canvas.drawLine(px, py, cx, cy, paint);
        }
        paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r.getPointSize(), paint);
        if (sr.isDisplayChartValues()) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(sr.getChartValuesTextColor());
          paint.setTextSize(sr.getChartValuesTextSize());
          paint.setTextAlign(sr.getChartValuesTextAlign());
          canvas.drawText(Long.toString(Math.round(value)), cx, cy - sr.getChartValuesSpacing(), paint);
        }
        px = cx;
        py = cy;
      }
    }
  }
}
