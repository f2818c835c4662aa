// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled series of x, y points in the order they were added. */
public class TimeSeries {
  private final String mTitle;
  private final List<double[]> mPoints = new ArrayList<double[]>();

  public TimeSeries(String title) {
    mTitle = title;
  }

  public void add(double x, double y) {
    mPoints.add(new double[] { x, y });
  }

  public int getItemCount() {
    return mPoints.size();
  }

  public double getX(int index) {
    return mPoints.get(index)[0];
  }

  public double getY(int index) {
    return mPoints.get(index)[1];
  }
}
