/*
 * Renders a row of forecast icons and a max/min temperature line graph from one list of forecasts,
 * and passes the tapped forecast to the WeatherDetailUI. update drives both parts in order.
 * displayIcons first drops the last entry from the caller's list, so the graph is drawn from the
 * shortened list. Each icon view is tagged with its index, and the selected index and highlighted
 * view are kept in fields so that a later update can re-highlight the same position.
 */
package com.landevia.wx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.components.UI;
import com.landevia.wx.graph.Graph;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.watch.ForecastWatchDialog;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.ArrayList;
import java.util.List;

import uk.ac.cam.cl.dtg.snowdon.LineGraphView;

public class ExtendedForecastIconUI extends UI {
	private View mainView;
	private WeatherDetailUI weatherDetailUI;
	private float displayDensity;
	/**
	 * Index of the last tapped icon; kept across rebuilds so displayIcons can reselect the same
	 * position.
	 */
	private Integer selectedIconTag;
	private WxAppPreferences preferences;
	/**
	 * View that currently carries the highlight background, so the next selection or
	 * clearSelection can remove it.
	 */
	private View oldView;
	private View selectedView;
	
	static ViewGroup.LayoutParams WRAP_CONTENT_PARAMS = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Zero height collapses the wind text while leaving it in the icon layout.
	 */
	static ViewGroup.LayoutParams ZERO_HEIGHT_PARAMS = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, 0);

	public ExtendedForecastIconUI(Activity parent, View mainView,
			WeatherDetailUI weatherDetailUI, WxAppPreferences preferences) {
		super(parent, mainView);
		this.mainView = mainView;
		this.weatherDetailUI = weatherDetailUI;
		this.displayDensity = mainView.getResources().getDisplayMetrics().density;
		this.preferences = preferences;
	}

	public void update(final Forecast observation, List<Forecast> forecasts) {
		PerfTimer t = new PerfTimer(this.getClass().getName() + ".update()");
		if (forecasts != null) {
			displayIcons(forecasts);
			displayTemperatureGraph(forecasts);
		}
		t.printTime();
	}

	/**
	 * Background resource 0 removes the highlight; selectedIconTag is kept, so the next rebuild
	 * can still reselect by index.
	 */
	public void clearSelection() {
			if (oldView != null) {
				oldView.setBackgroundResource(0);
			}
	}

	private void displayIcons(List<Forecast> forecasts) {
		// Drop the last forecast from the list before showing the icons.
		if (forecasts.size() > 1) {
			// This changes the caller's list, and the graph drawn afterwards sees the same
			// shortened list; a list of one entry is kept whole.
			forecasts.remove(forecasts.size() - 1);
		}
		LinearLayout forecastIconView = (LinearLayout) mainView
				.findViewById(R.id.mainForecastIconView);

		List<Forecast> dayForecasts = Forecast.filterDayForecasts(forecasts);
		// The observation and early periods before the first day forecast come first, e.g. [now,
		// 15:00, Tue, Wed] if the filter returns [Tue, Wed].
		dayForecasts = addPrecedingForecastsToDayForecasts(forecasts, dayForecasts);
		forecastIconView.removeAllViews();
		for (int i = 0; i < dayForecasts.size(); i++) {
			final Forecast f = dayForecasts.get(i);
			View v = vi.inflate(R.layout.main_forecast_icon, null);
			updateSingleIconView(f, v);
			// The tag is the position in dayForecasts, matched by findViewWithTag below.
			v.setTag(i);
			forecastIconView.addView(v);
		}

		if (selectedIconTag != null) {
			View v = forecastIconView.findViewWithTag(selectedIconTag);
			// Only interior positions are reselected; e.g. with 5 icons, tags 1 to 3 reselect,
			// while 0, 4 or an index past a shorter list leave nothing highlighted.
			if (selectedIconTag < dayForecasts.size()-1 && selectedIconTag > 0) {
				final Forecast f = dayForecasts.get(selectedIconTag);
				onIconSelected(f, v);
			}
		}
	}
	
	/**
	 * Adds the forecasts that come before the first day forecast to the front of dayForecasts.
	 * If there are no day forecasts, the full list of forecasts is returned instead.
	 * @param forecasts The contiguous list of all forecasts. Previously used to generate dayForecasts
	 */
	private List<Forecast> addPrecedingForecastsToDayForecasts(List<Forecast> forecasts, List<Forecast> dayForecasts) {
		// The returned list is dayForecasts itself, with entries inserted at its front; the break
		// stops at the first day forecast, so it is not added twice.
		if (!dayForecasts.isEmpty()) {
			List<Forecast> leadingForecasts = new ArrayList<Forecast>();
		    Forecast firstDayForecast = dayForecasts.get(0);
			for (Forecast f : forecasts) {
		    	if (firstDayForecast.equals(f)) break;
		    	leadingForecasts.add(f);
		    }
		    dayForecasts.addAll(0,leadingForecasts);
		    return dayForecasts;
		}
		return forecasts;
	}

	private void updateSingleIconView(final Forecast f, View v) {
		if (f != null) {
			TextView dayView = (TextView) v
					.findViewById(R.id.extendedForecastDayText);
			// Entries that are not forecasts, such as the observation, are labelled "Now".
			if (f.isForecast()) {
				dayView.setText(f.getDayStringAmPm());
			} else {
				dayView.setText("Now");
			}
			ImageView iconView = (ImageView) v
					.findViewById(R.id.extendedForecastIconImageView);
			Bitmap wxIcon = WxTranslation.decideWeatherIcon(
					mainView.getResources(), f);
			iconView.setImageBitmap(wxIcon);

			TextView windTextView = (TextView) v
					.findViewById(R.id.extendedForecastWindText);
			// Observations always show wind; forecasts only when the preference is on, otherwise
			// the row is collapsed. With no wind data the text is left as inflated.
			if (preferences.isShowExtendedForecastWind() || f.isObservation()) {
				Wind wind = f.getWind();
				if (wind != null && wind.hasData()) {
					windTextView.setText(" "  + wind.toTextNoUnitNoGust(preferences.getWindUnit()) + " ");
				}
			} else {
				windTextView.setLayoutParams(ZERO_HEIGHT_PARAMS);
			}
			v.setSoundEffectsEnabled(true);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view is passed so its tag updates selectedIconTag.
					onIconSelected(f,v);
					
					Utl.track("MainActivity","extendedIcon","touch",0);
				}
			});
			if (AppState.hasFeatureWeatherWatch()) {
				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Utl.track("MainActivity","extendedIcon","longOpenAlertDialog",0);
						new ForecastWatchDialog(mainView.getContext(), preferences, f.getValidity()).show();
						// Returning false leaves the long press unconsumed, so lifting the finger
						// can still run the click listener as well.
						return false;
					}
				});
			}
		}
	}

	/**
	 * Non-Integer tags leave the previous index in place; the old highlight is cleared before the
	 * new one is set, then the detail view is updated.
	 */
	private void onIconSelected(Forecast f, View v) {
		Object tag = v.getTag();
		if (tag != null && tag instanceof Integer) {
			selectedIconTag = (Integer) tag;
		}
		clearSelection();

		v.setBackgroundResource(R.drawable.selected_icon_background);
		oldView = v;
		weatherDetailUI.update(f);
	}

	private void displayTemperatureGraph(List<Forecast> forecasts) {
		PerfTimer timer = new PerfTimer("DrawGraph");
		// The finally block prints the timing even when drawing throws.
		try {
			maxMinGraph(forecasts);
		} finally {
			timer.printTime();
		}
	}


	private void maxMinGraph(List<Forecast> forecasts) {
		LineGraphView mGraph = (LineGraphView) mainView
				.findViewById(R.id.mainForecastTempGraphView);
		Graph.MinMaxSeries series = Graph.createMinMaxTempSeries(forecasts, preferences);
		// Data set 0 is the max series and 1 the min series; the colours and label y offsets below
		// follow the same order (max red at -10, min blue at +19).
		float[][][] data = { Graph.toArray(series.maxSeries),
				Graph.toArray(series.minSeries) };
		// The x range ends at the larger last index, e.g. 6 max and 5 min points give 0 to 5; the
		// y range is taken from the series' own min and max.
		mGraph.setData(data, 0, Math.max(series.maxSeries.size() -1, series.minSeries.size() -1), series.minValue, series.maxValue);
		mGraph.setDataSetColours(new int[] { Color.RED, Color.BLUE });
		mGraph.setPointLabelYOffsetArray(-10.0f, 19.0f);
		mGraph.setPointLabelXOffset(-3);
		mGraph.setPointStyleCircle(5.0f);
		mGraph.setLeftPadding(27f);
		mGraph.setRightPadding(35f);
		mGraph.setTopPadding(30f);
		mGraph.setBottomPadding(30f);
		
	}

}
