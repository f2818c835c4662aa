package com.landevia.wx.wxdata;

import com.landevia.wx.db.ForecastRow;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.Downloader;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.TimeSeries;

import java.net.URL;

public abstract class ForecastProviderBase implements ForecastProvider {

	/**
	 * Stored data older than this (60 × 60 × 1000 = 3,600,000 ms, one hour) counts as stale and is
	 * downloaded again when online.
	 */
	static int MAX_RECEIVED_AT_AGE = 60/*min*/ * 60/*sec*/ *1000 /* ms */;

	private Downloader downloader;
	private final ForecastDao forecastDao;

	public ForecastProviderBase(ForecastDao forecastDao) {
		this.downloader = new Downloader();
		this.forecastDao = forecastDao;
	}

	abstract protected URL getUrl();

	@Override
	public TimeSeries getTimeSeries(boolean allowForceRefresh) throws WxDataException {
		String forecastData = getForecastData(allowForceRefresh);
		// Null data (nothing stored and nothing downloaded) becomes an empty series rather than
		// null.
		return forecastData==null ? TimeSeries.empty() : parse(forecastData);
	}

	/**
	 * Gets the forecastData from the database, downloading new data
	 * when online and the stored data is missing, stale or a refresh was asked for.
	 */
	@Override
	public String getForecastData(boolean allowForceRefresh) throws WxDataException {
		// Type and location form the lookup key; a null row means nothing has been stored yet.
		ForecastRow latestForecastRow = forecastDao.getLatestForecast(getType(), getLocation());
		String latestForecast = latestForecastRow!=null
			? latestForecastRow.forecastData : null;

		// if we're online then maybe download new data...
		if(AppState.isOnline()) {

			// If there is no current forecast
			// or the user asked to refresh
			// or the current forecast has expired...
			// ...try to download new data;
			if(allowForceRefresh || latestForecast == null || (latestForecastRow.recievedAt.getTime() + MAX_RECEIVED_AT_AGE < UtcDate.now().getTime())) {
				// download the data:
				if(L.dbg())
					L.dbg("Downloading new Forecast, No existing " + getType() + " forecast for " + getLocation());
				// The stored data is passed as the fallback, so it stays in use when the download
				// fails or yields null.
				latestForecast = downloadForecastDataAndSave(latestForecast);
				
			// there is an existing forecast and its fresh enough: use it.	
			} else {
				if(L.dbg()) {
					L.dbg("Using existing Forecast " + getType() + " forecast for "
							+ getLocation() + " ReceivedAt "
							+ latestForecastRow.recievedAt.formatT8() + ", currently " + UtcDate.now().formatT8());
				}
			}


		}
		// When offline, stored data is returned whatever its age and allowForceRefresh is ignored;
		// this may be null.
		return latestForecast;
	}

	/**
	 * Downloads data from the net and saves it to our database.
	 */
	protected String downloadForecastDataAndSave(String defaultData) {
		// try to download data:
		String data = null;
		try {
			if(L.dbg())
				L.dbg("Downloading data:" + getUrl());
			// The 3 is passed straight to the downloader; only non-null results are saved.
			data = downloader.downloadUrl(getUrl(), 3);
			// if this was successful ... save it:
			if(data != null) {
				forecastDao.saveForecast(getType(), getLocation(), data);
			}

		} catch (DownloadException e) {
			// Indicate there was a non-fatal error and then we'll continue using the
			// old stuff:
			Bug.minor(this, e);
		}

		// use downloaded data unless it was null, then use old data:
		// (this might still be null)
		return data!=null ? data : defaultData;
	}

	/**
	 * Replaces the Downloader created in the constructor, so an in-memory one can be used without
	 * IO.
	 */
	public void setDownloader(Downloader downloader) {
		this.downloader = downloader;
	}

}
