/*
 * Fills a forecast screen from a non-empty forecast list. It rebuilds a row of small icon views,
 * one per forecast, and a chart area in which a wind-speed line chart is stacked with a
 * maximum-temperature line chart, both drawn with the achartengine classes. The icon row and the
 * chart container are looked up by view id in the parent Activity, then emptied and refilled on
 * each update, so calls belong on the thread that owns those views. Forecast i in the list becomes
 * icon i and the point at x = i in each chart series, with units taken from the user's
 * preferences.
 */
package com.landevia.wx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.List;

import josh.achartengine.SimpleStackableGraphicalView;
import josh.achartengine.chart.AbstractChart;
import josh.achartengine.chart.CubicLineChart;
import josh.achartengine.chart.PointStyle;
import josh.achartengine.model.TimeSeries;
import josh.achartengine.model.XYMultipleSeriesDataset;
import josh.achartengine.renderer.XYMultipleSeriesRenderer;
import josh.achartengine.renderer.XYSeriesRenderer;

public class CustomGraphUI {

  static LayoutParams WRAP_CONTENT_PARAMS = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT);
  /**
   * Layout params with zero height, used to collapse the wind text in every icon view; the single
   * instance is shared by all of them, so changing its fields would affect each view it was set
   * on.
   */
  static LayoutParams ZERO_HEIGHT_PARAMS = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);

  private View oldView;

  private Activity parent;

  /**
   * Pixels per density-independent unit on the parent's screen; each size below multiplies a dp
   * value by it, e.g. at 2.0 the margin 16.66 becomes Math.round(33.32) = 33 pixels.
   */
  private float displayDensity;

  private WxAppPreferences preferences;

  public CustomGraphUI(Activity parent, WxAppPreferences preferences) {
    this.parent = parent;
    this.displayDensity = parent.getResources().getDisplayMetrics().density;
    this.preferences = preferences;
  }

  /**
   * Times the whole refresh with PerfTimer; a null or empty list only logs an error and leaves the
   * previously shown icons and chart in place.
   */
  public void update(List<Forecast> forecasts) {
    PerfTimer t = new PerfTimer(getClass().getName() + ".update()");
    if (forecasts != null && !forecasts.isEmpty()) {
      displayIcons(forecasts);
      displayTemperatureGraph(forecasts);
    } else {
      L.err("Forecast list was empty");
    }
    t.printTime();
  }

  /**
   * The finally block prints the timing even if building or attaching the chart throws; the
   * container is emptied only when a chart was built, so a null result keeps the old chart.
   */
  private void displayTemperatureGraph(List<Forecast> forecasts) {
    PerfTimer timer = new PerfTimer("DrawCustomGraph");
    try {
      View graph = addGraph(forecasts);
      if (graph != null) {
        ViewGroup graphView = (ViewGroup) parent.findViewById(R.id.graphGraphView);
        graphView.removeAllViews();
        graphView.addView(graph, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
      }
    } finally {
      timer.printTime();
    }
  }

  /**
   * Both charts are built from the same list with one point per forecast, so they share the same x
   * positions.
   */
  private View addGraph(List<Forecast> forecasts) {
    // Wind chart stacked with the temperature chart
    return new SimpleStackableGraphicalView(parent.getBaseContext(), addWindGraph(forecasts),
        addTempGraph(forecasts));
  }

  private AbstractChart addWindGraph(List<Forecast> forecasts) {
    if (forecasts != null && !forecasts.isEmpty()) {

      TimeSeries windSeries = new TimeSeries("");

      int numberOfPoints = 0;
      // Starting from the int extremes lets the first real speed replace both bounds; if every
      // speed is missing, the bounds stay crossed.
      double minWindOverall = Integer.MAX_VALUE;
      double maxWindOverall = Integer.MIN_VALUE;

      // Add the wind speed of each forecast; missing values become NaN
      for (Forecast forecast : forecasts) {
        Wind w = forecast.getWind();
        Integer wind = w.getWindSpeed(preferences.getWindUnit());
        if (wind != null) {
          minWindOverall = Math.min(wind.intValue(), minWindOverall);
          maxWindOverall = Math.max(wind.intValue(), maxWindOverall);
          windSeries.add(numberOfPoints++, wind.intValue());
        } else {
          windSeries.add(numberOfPoints++, Double.NaN);
        }
      }

      // True only when no forecast had a wind speed; both bounds then become 0, giving a flat Y
      // axis at 0.
      if (minWindOverall > maxWindOverall) {
        minWindOverall = 0;
        maxWindOverall = 0;
      }

      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
      dataset.addSeries(windSeries);

      XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

      renderer.addSeriesRenderer(createSeriesRenderer(Color.GRAY, displayDensity * 8.6f));

      renderer.setChartTitle("");
      renderer.setXTitle("");
      renderer.setYTitle("");
      renderer.setXAxisMin(-0.2);
      // Leaves 0.2 of a step beside the first and last point: with 8 forecasts the X axis runs
      // from -0.2 to 7.2.
      renderer.setXAxisMax(numberOfPoints + 0.2 - 1);
      // The Y axis is widened by 30% of the spread on each side, e.g. speeds from 5 to 15 give
      // range 10 and an axis from 2 to 18; when all speeds are equal the range is 0 and both
      // limits equal that speed.
      double range = maxWindOverall - minWindOverall;
      renderer.setYAxisMin(minWindOverall - 0.3 * range);
      renderer.setYAxisMax(maxWindOverall + 0.3 * range);

      renderer.setPointSize(3.33f * displayDensity);

      renderer.setShowGrid(true);
      renderer.setShowAxes(false);
      renderer.setShowGrid(false);
      renderer.setShowLabels(false);
      renderer.setShowLegend(false);
      renderer.setShowLabels(false);
      renderer.setBackgroundColor(Color.BLACK);
      renderer.setApplyBackgroundColor(true);
      renderer.setClickEnabled(false);
      renderer.setInScroll(true);
      // The second and fourth margins are 16.66 dp in pixels; the first and third are zero.
      renderer.setMargins(new int[] { 0, Math.round(16.66f * displayDensity), 0, Math.round(16.66f * displayDensity) });
      renderer.setPanEnabled(false);
      renderer.setPanEnabled(false, false);
      renderer.setExternalZoomEnabled(false);

      AbstractChart chart = new CubicLineChart(dataset, renderer, 0.3f);
      return chart;

    } else {
      return null;
    }
  }

  /**
   * Follows the same steps as addWindGraph, but plots each forecast's maximum temperature as an
   * int in the preferred temperature unit, in red, and returns null for a null or empty list.
   */
  private AbstractChart addTempGraph(List<Forecast> forecasts) {
    if (forecasts != null && !forecasts.isEmpty()) {
      TimeSeries dayTempSeries = new TimeSeries("");

      int numberOfPoints = 0;
      double minTempOverall = Integer.MAX_VALUE;
      double maxTempOverall = Integer.MIN_VALUE;

      // Add the maximum temperature of each forecast; missing values become NaN
      for (Forecast f : forecasts) {
        Air a = f.getAir();
        Integer temp = a.getMaxTemperatureInt(preferences.getTemperatureUnit());
        if (temp != null) {
          minTempOverall = Math.min(temp.intValue(), minTempOverall);
          maxTempOverall = Math.max(temp.intValue(), maxTempOverall);
          dayTempSeries.add(numberOfPoints++, temp.intValue());
        } else {
          dayTempSeries.add(numberOfPoints++, Double.NaN);
        }
      }

      if (minTempOverall > maxTempOverall) {
        minTempOverall = 0;
        maxTempOverall = 0;
      }

      XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
      dataset.addSeries(dayTempSeries);

      XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

      renderer.addSeriesRenderer(createSeriesRenderer(Color.RED, displayDensity * 8.6f));

      renderer.setChartTitle("");
      renderer.setXTitle("");
      renderer.setYTitle("");
      renderer.setXAxisMin(-0.2);
      renderer.setXAxisMax(numberOfPoints + 0.2 - 1);
      // Same 30% padding as the wind chart: maxima from -2 to 8 give range 10 and a Y axis from -5
      // to 11.
      double range = maxTempOverall - minTempOverall;
      renderer.setYAxisMin(minTempOverall - 0.3 * range);
      renderer.setYAxisMax(maxTempOverall + 0.3 * range);
      renderer.setPointSize(3.33f * displayDensity);

      renderer.setShowGrid(true);
      renderer.setShowAxes(false);
      renderer.setShowGrid(false);
      renderer.setShowLabels(false);
      renderer.setShowLegend(false);
      renderer.setShowLabels(false);
      renderer.setBackgroundColor(Color.BLACK);
      renderer.setApplyBackgroundColor(true);
      renderer.setClickEnabled(false);
      renderer.setInScroll(true);
      renderer.setMargins(new int[] { 0, Math.round(16.66f * displayDensity), 0, Math.round(16.66f * displayDensity) });
      renderer.setPanEnabled(false);
      renderer.setPanEnabled(false, false);
      renderer.setExternalZoomEnabled(false);

      AbstractChart chart = new CubicLineChart(dataset, renderer, 0.3f);
      return chart;

    } else {
      return null;
    }
  }

  private XYSeriesRenderer createSeriesRenderer(int color, float offset) {
    XYSeriesRenderer r = new XYSeriesRenderer();
    r.setDisplayChartMaxValues(true);
    r.setColor(color);

    final float lineWidth = 2.0f;

    r.setLineWidth(lineWidth * displayDensity);
    r.setPointStyle(PointStyle.POINT);
    r.setFillPoints(false);
    r.setChartValuesTextSize(12.0f * displayDensity);

    r.setChartValuesSpacing(offset);
    r.setChartValuesTextAlign(Paint.Align.CENTER);
    r.setChartValuesTextColor(Color.WHITE);
    return r;
  }

  /**
   * Removes the background of oldView when it is set; otherwise does nothing.
   */
  public void clearSelection() {
    if (oldView != null) {
      oldView.setBackgroundResource(0);
    }
  }

  /**
   * The container is cleared first so that repeated updates replace the icons instead of appending
   * to them; the debug message is built only when L.dbg() is on.
   */
  private void displayIcons(List<Forecast> forecasts) {
    LinearLayout forecastIconView = (LinearLayout) parent.findViewById(R.id.graphIconView);
    forecastIconView.removeAllViews();

    LayoutInflater vi = (LayoutInflater) parent.getApplicationContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);

    // Add one view for each forecast.
    for (int i = 0; i < forecasts.size(); i++) {
      View v = createSingleIconView(forecasts.get(i), vi);
      forecastIconView.addView(v);
      if (L.dbg()) {
        L.dbg("adding forecast :" + forecasts.get(i).getText());
      }
    }
  }

  /**
   * Inflated with no parent, so the layout's root params wait until addView; a null forecast
   * yields the bare layout with none of its fields filled.
   */
  private View createSingleIconView(Forecast f, LayoutInflater vi) {
    View v = vi.inflate(R.layout.main_forecast_icon, null);

    if (f != null) {
      TextView dayView = (TextView) v.findViewById(R.id.extendedForecastDayText);
      // The hour label comes from the start of the forecast's validity, formatted in the
      // forecast's own timezone.
      dayView.setText(DateUtils.format(f.getValidity().getValidFrom(), f.getTimezone(), DateUtils.DATE_FORMAT_HOUR));

      ImageView iconView = (ImageView) v.findViewById(R.id.extendedForecastIconImageView);
      // Show the weather icon at half its size
      Bitmap wxIcon = WxTranslation.decideWeatherIcon(parent.getResources(), f);
      // Width and height are halved and rounded, so a 45 by 30 icon becomes 23 by 15; the final
      // true requests filtering while scaling.
      Bitmap scaledBitmap = Bitmap.createScaledBitmap(wxIcon, Math.round(wxIcon.getWidth() * .5f), Math.round(wxIcon
          .getHeight() * .5f), true);
      iconView.setImageBitmap(scaledBitmap);

      // Collapse the wind text to zero height
      TextView windTextView = (TextView) v.findViewById(R.id.extendedForecastWindText);
      windTextView.setLayoutParams(ZERO_HEIGHT_PARAMS);
    }

    return v;
  }

}
