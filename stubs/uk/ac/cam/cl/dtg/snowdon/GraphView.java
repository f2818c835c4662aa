// Stand-in for the snowdon graph library: only the members this project calls.
package uk.ac.cam.cl.dtg.snowdon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that plots data sets, each given as { x values, y values }, into its area less the four
 * paddings. Each pair of neighbouring points with no NaN is handed, in view coordinates
 * { x0, y0, x1, y1 }, to drawAscendingSection or drawDescendingSection, with the paints set to
 * that data set's colour.
 */
public abstract class GraphView extends View {
  protected float[][][] mData = new float[0][][];
  protected Paint mAscendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  protected Paint mDescendingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float mXMin, mXMax, mYMin, mYMax;
  private float mLeftPadding, mRightPadding, mTopPadding, mBottomPadding;
  private int[] mColours = new int[0];

  public GraphView(Context context) {
    this(context, null);
  }

  public GraphView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mAscendingPaint.setStrokeWidth(2);
    mDescendingPaint.setStrokeWidth(2);
  }

  public void setData(float[][][] data, float xMin, float xMax, float yMin, float yMax) {
    mData = data;
    mXMin = xMin;
    mXMax = xMax;
    mYMin = yMin;
    mYMax = yMax;
    invalidate();
  }

  public void setDataSetColours(int[] colours) {
    mColours = colours;
  }

  public void setLeftPadding(float padding) {
    mLeftPadding = padding;
  }

  public void setRightPadding(float padding) {
    mRightPadding = padding;
  }

  public void setTopPadding(float padding) {
    mTopPadding = padding;
  }

  public void setBottomPadding(float padding) {
    mBottomPadding = padding;
  }

  protected float toViewX(float x) {
    float w = getWidth() - mLeftPadding - mRightPadding;
    return mLeftPadding + (mXMax == mXMin ? w / 2 : (x - mXMin) / (mXMax - mXMin) * w);
  }

  protected float toViewY(float y) {
    float h = getHeight() - mTopPadding - mBottomPadding;
    return mTopPadding + h - (mYMax == mYMin ? h / 2 : (y - mYMin) / (mYMax - mYMin) * h);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    for (int k = 0; k < mData.length; k++) {
      if (k < mColours.length) {
        mAscendingPaint.setColor(mColours[k]);
        mDescendingPaint.setColor(mColours[k]);
      }
      float[] xs = mData[k][0], ys = mData[k][1];
      for (int i = 0; i + 1 < ys.length; i++) {
        if (Float.isNaN(xs[i]) || Float.isNaN(ys[i]) || Float.isNaN(xs[i + 1]) || Float.isNaN(ys[i + 1])) {
          continue;
        }
        float[] coords = { toViewX(xs[i]), toViewY(ys[i]), toViewX(xs[i + 1]), toViewY(ys[i + 1]) };
        if (ys[i + 1] >= ys[i]) {
          drawAscendingSection(canvas, coords, k, i);
        } else {
          drawDescendingSection(canvas, coords, k, i);
        }
      }
    }
  }

  protected abstract void drawAscendingSection(Canvas canvas, float[] coords, int k, int i);

  protected abstract void drawDescendingSection(Canvas canvas, float[] coords, int k, int i);
}
