/*
 * Screen that fetches a forecast time series in the background and graphs the forecasts that begin
 * within the next 48 hours. onCreate builds the location (with sunrise and sunset set up) and a
 * DaoFactory for it, then starts FetchTimeSeries with this activity as its callback. The task
 * reports back through foundData with the data or error with nothing, and only foundData draws the
 * graph.
 */
package com.landevia.wx;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GraphActivity extends TrackedActivity implements FetchTimeSeries.TimeSeriesResultsCallback{

	private WxAppPreferences preferences;
	private WxLocation location;
	private DaoFactory daoFactory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph2);
		
		this.preferences = new WxAppPreferences(getApplicationContext());
		this.location = preferences.getWxLocation();
		this.location.initializeSunRiseSet();
		this.daoFactory = new DaoFactory(this, this.location);
		
		new FetchTimeSeries(this,daoFactory,this).execute();
	}

	@Override
	public void foundData(WeatherData weatherData){
		// A result without a forecast list leaves the screen unchanged and shows no message.
		if(weatherData.forecasts!=null){
			UtcDate now = UtcDate.now();
			// The window runs from now to 48 hours later, so at 10:00 it ends at 10:00 two days
			// on.
			ValidityPeriod graphPeriod = new ValidityPeriod(now.getTime(), now.add(Calendar.HOUR, 48).getTime());
			List<Forecast> displayForecast = new ArrayList<Forecast>(weatherData.forecasts.size());
			for(Forecast f:weatherData.forecasts){
				// Only each forecast's start must fall in the window, so one starting at hour 47
				// and running past hour 48 is still kept.
				if(graphPeriod.containsStartOf(f.getValidity())){
					displayForecast.add(f);
				}
			}
			// A new graph object is built for each result and fed the filtered list.
			CustomGraphUI2 graphUI = new CustomGraphUI2(this, preferences);
			graphUI.update(displayForecast);
		}
	}

	@Override
	public void error(){
		Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
	}
	
	
}
