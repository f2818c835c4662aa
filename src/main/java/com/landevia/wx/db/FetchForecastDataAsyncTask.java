/*
 * Loads forecast data off the UI thread and hands one ForecastResult to every registered listener.
 * Listeners are told busy in onPreExecute, then get the result and done, or only done when the
 * task is cancelled or the activity is finishing. The background step takes a fresh muxer from the
 * DaoFactory and fills the dawn/dusk and hourly lists and the observation, keeping any failure to
 * show as an alert later. A cached-only run for a location not yet fetched live starts a second,
 * live run with the same listeners.
 */
package com.landevia.wx.db;

import android.app.Activity;
import android.os.AsyncTask;

import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.weather.BasicTimeSet;
import com.landevia.wx.wxdata.weather.TimeSeriesMuxer;
import com.landevia.wx.wxdata.weather.TimeSet;

import java.util.ArrayList;
import java.util.List;

public class FetchForecastDataAsyncTask extends AsyncTask<String, Void, ForecastResult> {

	boolean hardRefresh = false;
	boolean useCachedData = false;
    private DaoFactory weatherStore;
    private Activity parent;
	private List<ForecastResultListener> listeners = new ArrayList<>() ;
    /**
     * Set when loading throws, then passed to Utl.checkAlert on the UI thread.
     */
    Utl.ErrorEvent e;
	/**
	 * Shared by all tasks: the location name of the latest live (non-cached) run, compared in
	 * onPostExecute to decide whether a cached run needs a live follow-up.
	 */
	private static String locationDoubleChecked = "";

	/**
	 * Constructor for calling code that adds listeners with addListener()
	 */
	public FetchForecastDataAsyncTask(Activity parent, DaoFactory weatherStore, boolean hardRefresh, boolean useCachedData) {
		this.hardRefresh = hardRefresh;
		this.useCachedData = useCachedData;
		this.weatherStore = weatherStore;
		this.parent = parent;
	}

	/**
	 * Constructor for calling code that supplies the listener list up front
	 */
	public FetchForecastDataAsyncTask(Activity parent, DaoFactory weatherStore,
									  boolean hardRefresh, boolean useCachedData,
									  List<ForecastResultListener> listeners ) {
		this(parent, weatherStore, hardRefresh, useCachedData);
		// The caller's list object itself is kept, so listeners added later with addListener also
		// go into the caller's list.
		this.listeners = listeners;
	}

	/**
	 * Registers a listener to receive all notifications from the task
	 */
	public void addListener(ForecastResultListener forecastFetchListener) {
		this.listeners.add(forecastFetchListener);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		notifyListenersBusy();
		if (L.dbg())
			L.dbg("Starting FetchForecastDataAsyncTask, listeners:" + listeners.size());
	}

    @Override
	protected ForecastResult doInBackground(String... params) {
		if (L.dbg()) L.dbg("dInBackground FetchForecastDataAsyncTask, listeners:" + listeners.size());
		// Stops with a null result before any work is done.
		if (parent.isFinishing() || isCancelled())
			return null;
		// Cached-only runs set the app state offline; any other run, including a hard refresh,
		// checks connectivity first.
		if (useCachedData && !hardRefresh) {
			AppState.setOnline(false);
		}
		else {
			AppState.checkOnline(parent.getBaseContext());
		}
		PerfTimer timer = new PerfTimer("Load Wx Data: hardRefresh:" + hardRefresh + ", useCachedData:" + useCachedData);
		ForecastResult forecastResult = new ForecastResult();
    	try {
    		TimeSet dawnDuskTimeSet = SunRiseSet.dawnDuskTimeSet();
    		TimeSeriesMuxer muxer = weatherStore.getLatestTimeSeriesMuxer(hardRefresh);
			long now = UtcDate.now().getTime();
			forecastResult.forecastsDawnDusk = muxer.getForecasts(now, dawnDuskTimeSet);
    		forecastResult.forecastsHourly = muxer.getForecasts(now, BasicTimeSet.HOURLY);
    		// Returning here keeps the forecasts already loaded and skips the observation.
    		if (parent.isFinishing() || isCancelled())
				return forecastResult;
    		forecastResult.setObservation(weatherStore.getCurrentConditions(hardRefresh));
    		if (parent.isFinishing())
				return forecastResult;
    		if (isCancelled())
				return forecastResult;
    	}
    	catch (Throwable t) {
    		// Any failure, even an Error, is logged and kept in e, and the partly filled result is
    		// still returned.
    		Bug.major(this, t, "Problem displaying data");
    		e = new Utl.ErrorEvent(t, "Problem displaying data");
    	}
		timer.printTime();
		return forecastResult;
	}

    @Override
	protected void onPostExecute(ForecastResult result) {
		boolean completedNormally=false;
		PerfTimer timer = new PerfTimer("Notify Data Listeners");
		try {
			if (L.dbg()) L.dbg("onPostExectute FetchForecastDataAsyncTask, listeners:" + listeners.size());
			// Returning here still passes through finally, which releases the busy state.
			if (parent.isFinishing() || isCancelled())
				return; // Go to finally
			Utl.checkAlert(parent,e);
			notifyListeners(result);
			notifyListenersDone();
			String resultLocation = weatherStore.getLocation().getToponymName();
			if (useCachedData == false) {
				// The location used to display data
				locationDoubleChecked = resultLocation;
			}
			// Example: a first cached run for location A finds the marker empty, so it starts a
			// live run. That run sets the marker to A, so later cached runs for A start nothing.
			if (useCachedData == true && hardRefresh == false
					&& locationDoubleChecked.equals(resultLocation) == false) {
				// This creates a brand new execution of the task
				FetchForecastDataAsyncTask hardRefreshFetcher
					= new FetchForecastDataAsyncTask(parent, weatherStore, false, false, listeners);
				hardRefreshFetcher.execute();
			}
			// Set last, so the finally block sends done only when the normal path did not already
			// send it.
			completedNormally=true;
			/* ------------------ end: did not run into exceptions */
		}
		finally {
			// When cancelled, finishing or failing, the busy state still has to be released
			if (completedNormally==false)
				notifyListenersDone();
			timer.printTime();
		}
	}

	private void notifyListeners(ForecastResult result) {
		for (ForecastResultListener l : listeners) {
			if (L.dbg()) L.dbg("notifying listener:" + l.getClass().getName());
			l.notifyForecastReceived(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		notifyListenersDone();
	}

	private void notifyListenersBusy() {
		for (ForecastResultListener l : listeners) {
			l.notifyForecastFetchBusy();
		}
	}

	private void notifyListenersDone() {
		for (ForecastResultListener l : listeners) {
			l.notifyForecastFetchDone();
		}
	}

}
