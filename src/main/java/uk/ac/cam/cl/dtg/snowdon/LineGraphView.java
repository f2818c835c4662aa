/*
 * Draws each trace as line segments through GraphView's ascending and descending hooks, optionally
 * with circles at both ends, and labels every point with its value truncated to an integer. Label
 * placement uses the x offset and per-trace y offsets set through the setters, scaled by display
 * density.
 */
package uk.ac.cam.cl.dtg.snowdon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A Graph View that displays the data as a series of line.
 */
public class LineGraphView extends GraphView {
  /**
   * The paint for drawing the labels of the data points.
   */
  Paint paint = new Paint();
  private float[] offsets;
  private float xOffset;
  private float displayDensity;
  private float pointStyleCircleSize;

  private PointStyle pointStyle = PointStyle.None;


  private enum PointStyle {
    None, Circle
  }

  public LineGraphView(Context context) {
    super(context);
    init();
  }

  public LineGraphView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    paint.setColor(Color.WHITE);
    displayDensity = getResources().getDisplayMetrics().density;
    // Text size is 12 density-independent units, so labels keep the same physical size on any
    // screen.
    this.paint.setTextSize(12 * displayDensity);
    this.paint.setAntiAlias(true);
  }

  @Override
  protected void drawAscendingSection(Canvas canvas, float[] coords, int k,
                                      int i) {
    drawLine(canvas, coords, k, i, mAscendingPaint);
  }

  @Override
  protected void drawDescendingSection(Canvas canvas, float[] coords, int k,
                                       int i) {
    drawLine(canvas, coords, k, i, mDescendingPaint);
  }

  /**
   * The paint parameter shadows the white label field; it styles the segment and circles, while
   * labels still use the field.
   */
  private void drawLine(Canvas canvas, float[] coords, int k, int i, Paint paint) {
    canvas.drawLine(coords[0], coords[1], coords[2], coords[3], paint);
    if (pointStyle == PointStyle.Circle) {
      canvas.drawCircle(coords[0], coords[1], pointStyleCircleSize * displayDensity,
              paint);
      canvas.drawCircle(coords[2], coords[3], pointStyleCircleSize * displayDensity,
              paint);
    }
    drawString(canvas, coords, k, i);
  }

  private void drawString(Canvas canvas, float[] coords, int k, int i) {
    drawValueString(canvas, coords[0], coords[1], k, i);
    // Each segment labels only its start point, and the last segment also labels its end. With 5
    // values, segment 3 labels points 3 and 4, so each point is labelled once.
    if (i == mData[k][1].length - 2) {
      drawValueString(canvas, coords[2], coords[3], k, i + 1);
    }
  }

  private void drawValueString(Canvas canvas, float x, float y, int k, int i) {
    final float val = mData[k][1][i];
    if (!Float.isNaN(val)) {
      String text = Integer.toString((int) val);
      float textXOffset = xOffset * displayDensity;
      // The offset grows with label length: xOffset -3, density 2 and "120" give -18 pixels.
      textXOffset *= text.length();
      canvas.drawText(text, x + textXOffset, offsets[k] * displayDensity + y, paint);
    }
  }

  /**
   * Sets the array of the y values offsets for each trace.
   *
   * @param offsets y value offsets for each trace
   */
  public void setPointLabelYOffsetArray(float... offsets) {
    // Must be set before drawing, with an entry for every trace index k.
    this.offsets = offsets;
  }

  public void setPointLabelXOffset(float xOffset) {
    this.xOffset = xOffset;
  }

  public void setPointStyleCircle(float pointStyleCircleSize) {
    this.pointStyleCircleSize = pointStyleCircleSize;
    // The radius is multiplied by display density when drawn.
    this.pointStyle = PointStyle.Circle;
  }
}
