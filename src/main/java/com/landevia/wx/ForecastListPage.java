/*
 * Shows the hourly forecast as a scrolling list: the observation first, then the hourly forecasts.
 * The adapter is attached once, on the first forecast notification or visibility change that finds
 * weather data, and later results do not rebuild it. Each row shows a time, a half-size icon, the
 * temperature and wind with an arrow. It adds a day header when the period crosses midnight, and a
 * strip coloured for sunrise, twilight, night or day.
 */
package com.landevia.wx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.components.UI;
import com.landevia.wx.db.ForecastResult;
import com.landevia.wx.wxdata.util.AndUtl;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ForecastListPage extends UI {

	private ListView listView;
	/**
	 * Set once the adapter is attached; after that, new forecast results do not replace the list.
	 */
	private boolean initialized;

	public ForecastListPage(Activity parent, String name, int viewId) {
		super(parent, viewId);
		listView = (ListView) mainView.findViewById(R.id.forecastListView);
		TextView title = (TextView) mainView.findViewById(R.id.pageTitle);
		// The title is built from the stored location's place name.
		title.setText(preferences.getWxLocation().getToponymName() + " Hourly");
	}

	@Override
	public void notifyForecastReceived(ForecastResult r) {
		// The base class is notified before the list check runs.
		super.notifyForecastReceived(r);
		initializeListView(r);
	}

	private void initializeListView(ForecastResult r) {
		// Only set up the list once, and only when there is forecast data.
		if (!initialized && hasWxData() && r != null) {
			ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
			Forecast observation = r.getObservation();
			// Either part may be absent, so the list can hold only one of them or be empty.
			if (observation != null)
				forecasts.add(observation);
			if (r.forecastsHourly != null)
				forecasts.addAll(r.forecastsHourly);

			listView.setAdapter(new TimeSeriesArrayAdapter(parent, forecasts));
			initialized = true;
		}else if (L.dbg()){
		  L.dbg("not initializing, initialized:" + initialized  +", has data:"  + hasWxData());
		}
	}

	@Override
	public void notifyVisible() {
		super.notifyVisible();
		// Lets the page be set up from the base class's held result when it becomes visible.
		initializeListView(getForecastResult());
	}

	class TimeSeriesArrayAdapter extends ArrayAdapter<Forecast> {

		private List<Forecast> forecasts;
		private LayoutInflater layoutInflator;

		public TimeSeriesArrayAdapter(Context context, List<Forecast> forecasts) {
			// The base adapter and getView use the same list, so counts and positions agree.
			super(context, R.layout.forecast_list_item, forecasts);
			this.forecasts = forecasts;
			layoutInflator = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			// Bad input is logged and a null view is returned.
			if (forecasts == null) {
				Bug.major(this, "Error rendering list: forecasts was null");
			} else if (forecasts.size() <= position) {
				Bug.major(this,"Error rendering list item[" + position + "] not < list length: " + forecasts.size());
			} else {
				Forecast f = forecasts.get(position);
				try {
					// Recycled rows carry the previous item's values, so both branches below set
					// every field.
					if (convertView == null) {
						itemView = layoutInflator.inflate(
								R.layout.forecast_list_item, parent, false);
					} else {
						itemView = convertView;
					}

					colorLightStrip(itemView, f);

					TextView dayView = (TextView) itemView
							.findViewById(R.id.forecastListDay);
					TextView timeDayView = (TextView) itemView
							.findViewById(R.id.forecastListDayTextView);
					ImageView windDirView = (ImageView) itemView
							.findViewById(R.id.forecastListWindDirView);
					ImageView iconView = (ImageView) itemView
							.findViewById(R.id.forecastListIconImageView);
					TextView airTextView = (TextView) itemView
							.findViewById(R.id.forecastListTempTextView);
					TextView windTextView = (TextView) itemView
							.findViewById(R.id.forecastListWindTextView);

					if (f == null) {
						timeDayView.setText("");
						airTextView.setText("");
						windTextView.setText("");
						iconView.setImageDrawable(null);
						windDirView.setImageDrawable(null);
						dayView.setText("");
						dayView.setLayoutParams(new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 0));
					} else {
						ValidityPeriod validity = f.getValidity();
						// A period such as 23:00 to 01:00 gets a header with the day of its end
						// time; otherwise the header collapses to zero height.
						if (validity.crosses24(f.getTimezone())) {
							dayView.setText(DateUtils.format(f
									.getValidity().getValidToex(), f
									.getTimezone(), DateUtils.DATE_FORMAT_DAY));
							dayView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
						} else {
							dayView.setText("");
							dayView.setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 0));
						}
						if (f.isObservation()) {
							timeDayView.setText("Now");
						} else {
							timeDayView.setText(DateUtils.format(
									validity.getValidFrom(), f.getTimezone(),
									DateUtils.DATE_FORMAT_24HHmm));
						}
						Bitmap iconBitmap = WxTranslation.decideWeatherIcon(
								getContext().getResources(), f);
						// Halves the icon with filtering; odd sizes round, e.g. 45 px becomes 23.
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(
								iconBitmap,
								Math.round(iconBitmap.getWidth() * 0.5f),
								Math.round(iconBitmap.getHeight() * 0.5f), true);
						iconView.setImageBitmap(scaledBitmap);

						Air air = f.getAir();
						if (air != null && air.hasData()) {
							airTextView.setText(air.toTextTempDegreesAndUnit(preferences.getTemperatureUnit()));
						} else {
							airTextView.setText("");
						}
						Wind wind = f.getWind();
						// The arrow is shown only when there is a wind speed; otherwise it is
						// cleared.
						if (wind != null && wind.hasWindSpeed()) {
							windTextView.setText(wind.toTextInteger(preferences.getWindUnit()));
							AndUtl.setWindArrow(parent.getContext(),windDirView,wind);
						} else {
							windTextView.setText("");
							windDirView.setImageDrawable(null);
						}
					}
				} catch (Throwable t) {
					String msg = "Error rendering list item[" + position + "] forecast: ";
					if (f != null) {
					  msg += f.getText();
					}
					Bug.major(this,t,msg);
				}
			}
			return itemView;
		}

		private void colorLightStrip(View itemView, Forecast f) {
			if (f != null) {
				View lightStrip = itemView
						.findViewById(R.id.forecastListLightStrip);
				ValidityPeriod validity = f.getValidity();
				long validFrom = validity.getValidFrom();
				long validToex = validity.getValidToex();
				TimeZone tz = f.getTimezone();
				// Sunrise if dark at the start and light at the end (e.g. 05:00 to 06:00 around
				// sunrise), twilight for the reverse; otherwise night or day by the forecast's own
				// flag.
				if (SunRiseSet.isDark(validFrom, tz)
						&& !SunRiseSet.isDark(validToex, tz)) {
					lightStrip.setBackgroundDrawable(mainView.getResources()
							.getDrawable(
									R.drawable.list_time_background_sunrise));
				} else if (!SunRiseSet.isDark(validFrom, tz)
						&& SunRiseSet.isDark(validToex, tz)) {
					lightStrip.setBackgroundDrawable(mainView.getResources()
							.getDrawable(
									R.drawable.list_time_background_twilight));
				} else if (f.isLocalNightime()) {
					lightStrip.setBackgroundDrawable(mainView.getResources()
							.getDrawable(R.drawable.list_time_background_night));
				} else {
					lightStrip.setBackgroundDrawable(mainView.getResources()
							.getDrawable(R.drawable.list_time_background_day));
				}
			}
		}
	}

}
