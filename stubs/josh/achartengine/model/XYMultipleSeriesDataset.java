// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series that one chart draws. */
public class XYMultipleSeriesDataset {
  private final List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

  public void addSeries(TimeSeries series) {
    mSeries.add(series);
  }

  public int getSeriesCount() {
    return mSeries.size();
  }

  public TimeSeries getSeriesAt(int index) {
    return mSeries.get(index);
  }
}
