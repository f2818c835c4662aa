/*
 * Loads cached forecasts and current conditions on a background thread and hands them to a
 * callback. doInBackground checks after each load whether the activity is finishing or the task is
 * cancelled, and returns null if so. onPostExecute calls foundData, or error for a null result,
 * only while neither holds.
 */
package com.landevia.wx;

import android.app.Activity;

import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;
import com.landevia.wx.wxdata.util.PerfTimer;

public class FetchTimeSeries extends MyAsyncTask<String, Void, WeatherData> {

	public interface TimeSeriesResultsCallback {
		void foundData(WeatherData result);

		void error();
	}

	private Activity activity;
	private DaoFactory daoFactory;
	private FetchTimeSeries.TimeSeriesResultsCallback callback;

	public FetchTimeSeries(Activity activity, DaoFactory daoFactory,
			FetchTimeSeries.TimeSeriesResultsCallback callback) {
		this.activity = activity;
		this.daoFactory = daoFactory;
		this.callback = callback;
	}

	@Override
	protected WeatherData doInBackground(String... args) {
		WeatherData result;
		// Nothing is loaded if the screen is closing or the task was cancelled before starting.
		if (activity.isFinishing() || isCancelled()) {
			result = null;
		} else {
			AppState.checkOnline(activity.getBaseContext());
			PerfTimer timer = new PerfTimer("FetchTimeSeries:get data");
			result = new WeatherData();
			try {
				result.forecasts = daoFactory
						.getCachedTimeSeriesMuxer().getForecasts();
				if (L.dbg()) {
					System.out.println(daoFactory
							.getCachedTimeSeriesMuxer().getText());
				}
				// Stops before the second load if the screen closed during the first.
				if (activity.isFinishing() || isCancelled()) {
					return null;
				}
				result.observation = daoFactory
						.getCurrentConditions(false);
				if (activity.isFinishing() || isCancelled()) {
					return null;
				}
			} catch (Throwable t) {
				Bug.major(this, t, "Problem fetching data");
				result = null;
			}
			timer.printTime();
		}

		return result;
	}

	@Override
	protected void onPostExecute(final WeatherData result) {
		// When finishing or cancelled, neither callback method runs.
		if (activity.isFinishing() || isCancelled()) {

		} else {
			PerfTimer timer = new PerfTimer("FetchTimeSeries:UpdateUi");
			try {
				if (result != null) {
					callback.foundData(result);
				} else {
					callback.error();
				}
			} finally {
				timer.printTime();
			}
		}
	}

}
