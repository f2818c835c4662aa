package josh.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.landevia.wx.wxdata.util.Bug;

import josh.achartengine.chart.AbstractChart;
import josh.achartengine.chart.RoundChart;
import josh.achartengine.chart.XYChart;
import josh.achartengine.renderer.DefaultRenderer;

/**
 * A view that draws several charts stacked on top of each other on the same canvas.
 */
public class SimpleStackableGraphicalView extends View {
  private Rect mRect = new Rect();
  private Paint mPaint = new Paint();
  /**
   * The handler to be used by the user interface thread.
   */
  private Handler mHandler;
  private AbstractChart[] charts;

  public SimpleStackableGraphicalView(Context context, AbstractChart ...charts) {
    super(context);
    this.charts = charts;

    // Handler() binds to the looper of the thread that builds this view, so repaint() can be
    // called from any thread and invalidate() still runs on that thread.
    mHandler = new Handler();
  }
  /**
   * Any chart that is not an XYChart is cast to RoundChart, so another AbstractChart subclass
   * throws ClassCastException here.
   */
  private DefaultRenderer getRenderer(AbstractChart mChart){
    return mChart instanceof XYChart ?
        ((XYChart)mChart).getRenderer() :
        ((RoundChart)mChart).getRenderer();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // A RuntimeException from one chart ends the whole pass, so charts after it are not drawn this
    // frame.
    try {
      // Charts draw in array order onto one canvas, so later entries paint over earlier ones; null
      // entries are skipped.
      for(AbstractChart mChart : charts){
        if(mChart != null){
          DefaultRenderer mRenderer = getRenderer(mChart);

          super.onDraw(canvas);
          canvas.getClipBounds(mRect);
          int top = mRect.top;
          int left = mRect.left;
          int width = mRect.width();
          int height = mRect.height();
          // While scrolling, the chart fills the whole measured view from the origin rather than
          // only the current clip bounds.
          if (mRenderer.isInScroll()) {
            top = 0;
            left = 0;
            width = getMeasuredWidth();
            height = getMeasuredHeight();
          }
          mChart.draw(canvas, left, top, width, height, mPaint);
        }
      }
    } catch (RuntimeException e) {
      Bug.major(this,e,"Exception in Draw");
      // catch the exception and try to resume safely
    }
  }



  /**
   * Repaints the view.
   */
  public void repaint() {
    mHandler.post(new Runnable() {
      public void run() {
        invalidate();
      }
    });
  }

  /**
   * Repaints the view.
   * 
   * @param left the left position of the dirty region
   * @param top the top position of the dirty region
   * @param right the right position of the dirty region
   * @param bottom the bottom position of the dirty region
   */
  public void repaint(final int left, final int top, final int right, final int bottom) {
    mHandler.post(new Runnable() {
      public void run() {
        invalidate(left, top, right, bottom);
      }
    });
  }
}
