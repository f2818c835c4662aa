// Stand-in for the snowdon graph library: only the members this project calls.
package uk.ac.cam.cl.dtg.snowdon;

import android.content.Context;
import android.graphics.Canvas;

/** A graph that draws a bar from the bottom of the plot up to each point. */
public class BarGraphView extends GraphView {
  public BarGraphView(Context context) {
    super(context);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float bottom = getHeight();
    for (int k = 0; k < mData.length; k++) {
      float[] xs = mData[k][0], ys = mData[k][1];
      for (int i = 0; i < ys.length; i++) {
        if (!Float.isNaN(ys[i])) {
          float x = toViewX(xs[i]);
          canvas.drawRect(x - 4, toViewY(ys[i]), x + 4, bottom, mAscendingPaint);
        }
      }
    }
  }

  @Override
  protected void drawAscendingSection(Canvas canvas, float[] coords, int k, int i) {
  }

  @Override
  protected void drawDescendingSection(Canvas canvas, float[] coords, int k, int i) {
  }
}
