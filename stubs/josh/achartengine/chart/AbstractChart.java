// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A chart that draws itself into a rectangle of a canvas. */
public abstract class AbstractChart {
  public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
