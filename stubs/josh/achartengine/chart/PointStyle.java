// Stand-in for the achartengine charting library: only the members this project calls.
package josh.achartengine.chart;

/** How the points of a series are marked. */
public enum PointStyle {
  POINT
}
