/*
 * Diagnostic screen that dumps the weather data from each source as plain text. onCreate sets up
 * the location and a DaoFactory, then runs UpdateUiTask. Its background step builds one text with
 * sections for the merged forecast, current conditions with their raw data, TAF, yr.no hourly and
 * yr.no extended, each as time series plus forecast text. The UI-thread step then shows any
 * recorded error as an alert and puts the text in the view.
 */
package com.landevia.wx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.MuxerFactory;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Forecast;

public class RawDataActivity extends WeatherAppBaseActivity {

	private TextView forecastTextView;
	private DaoFactory weatherStore;
	private WxLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raw_data);

		WxAppPreferences preferences = new WxAppPreferences(getApplicationContext());
		this.location = preferences.getWxLocation();
		this.location.initializeSunRiseSet();
		this.weatherStore = new DaoFactory(this, this.location);
		forecastTextView = (TextView)findViewById(R.id.forecastTextView);
		new UpdateUiTask().execute();
	}
	
	private class UpdateUiTask extends AsyncTask<String, Void, String> {

		/**
		 * Set by the background step on failure and read by onPostExecute, which AsyncTask runs
		 * after doInBackground returns.
		 */
		ErrorEvent e;
		@Override
		protected String doInBackground(String... params) {
			AppState.checkOnline(getApplicationContext());
			StringBuilder text = new StringBuilder();
			// A throw stops at the failing section, but the sections already appended are still
			// returned and shown.
			try {
				MuxerFactory muxerFactory = weatherStore.getMuxerFactory();
				
				text.append("FORECAST\n------\n");
				// The merged series is rendered starting from the current time.
				text.append(muxerFactory.getTimeSeriesMuxer(false).getText(UtcDate.now().getTime()));

				//add metar forecast
				text.append("\n-----\n\nMETAR\n------\n");
				Forecast currentConditions = weatherStore.getCurrentConditions(false);
				// The stamp is the time of this dump, not of the observation.
				text.append("("+UtcDate.now().formatNZ("MMM ddHH:mm")+")\n"+currentConditions.getText()+"\n");
				text.append(weatherStore.getCurrentConditionsRawData(false)+"\n");

				//add taf forecast
				text.append("\n-----\n\nTAF\n------\n");
				text.append(muxerFactory.getSingleTimeSeries("TAF",false).toText());
				text.append(muxerFactory.getSingleForecastText("TAF"));
				
				//add yr.no forecast			
				text.append("\n-----\n\nyr.no hourly\n------\n");
				text.append(muxerFactory.getSingleTimeSeries("yr.no/hourly",false).toText());
				text.append(muxerFactory.getSingleForecastText("yr.no/hourly"));

				text.append("\n-----\n\nyr.no extended \n------\n");
				text.append(muxerFactory.getSingleTimeSeries("yr.no",false).toText());
				text.append(muxerFactory.getSingleForecastText("yr.no"));


			} catch (Throwable t){
				Bug.major(this, t, "Problem displaying raw data");
				e = new ErrorEvent(t, "Problem displaying raw data");
			}
			// The builder never yields null, so the view is always set, even to a partial or empty
			// dump.
			return text.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			try{
				// The alert is raised before the text is set, so a partial dump appears under the
				// error.
				checkAlert(e);
				if(result!=null){
					forecastTextView.setText(result);
				}
			} catch (Throwable t){
				Bug.major(this, t, "Problem displaying raw data");
				e = new ErrorEvent(t, "Problem displaying raw data");
			}
		}

	}
}
