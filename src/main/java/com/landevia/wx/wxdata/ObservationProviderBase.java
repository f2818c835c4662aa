package com.landevia.wx.wxdata;

import com.landevia.wx.db.ForecastRow;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.net.URL;
import java.util.TimeZone;

public abstract class ObservationProviderBase implements ObservationProvider {
	
	protected TimeZone tz;
	
	/**
	 * Observations go stale sooner than forecasts: 15 × 60 × 1000 = 900,000 ms, against one hour
	 * in ForecastProviderBase.
	 */
	private final static int MAX_RECEIVED_AT_AGE = 15 /* min */ * 60 /* sec */ * 1000 /* ms */;

	private final ForecastDao forecastDao;

	public ObservationProviderBase(ForecastDao forecastDao, TimeZone tz) {
		this.tz = tz;
		this.forecastDao = forecastDao;
	}

	protected abstract URL getUrl();

	@Override
	public Forecast getObservation(boolean allowForceRefresh) throws WxDataException {
		String obsData = getObsData(allowForceRefresh);
		Forecast f;
		if(obsData == null) {
			long now = UtcDate.now().getTime();
			// Without data, this returns an empty observation whose validity period starts and
			// ends at the same instant, now, instead of null.
			f = Forecast.empty(new ValidityPeriod(now, now), DataSource.EMPTY, tz);
		} else {
			f = parseObs(obsData);
		}
		return f;
	}

	/**
	 * Gets the observation data from the database, downloading new data
	 * when online and the stored data is missing, stale or a refresh was asked for.
	 */
	@Override
	public String getObsData(boolean allowForceRefresh) throws WxDataException {
		// The same caching rules as ForecastProviderBase apply: stored data is reused unless it is
		// missing, more than 15 minutes old, or a refresh is requested.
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
				// If the download fails, the previously stored data stays in use.
				latestForecast = downloadObsDataAndSave(latestForecast);
				
			// there is an existing forecast and its fresh enough: use it.	
			} else {
				if(L.dbg()) {
					L.dbg("Using existing Forecast " + getType() + " forecast for "
							+ getLocation() + " ReceivedAt "
							+ latestForecastRow.recievedAt.formatT8() + ", currently " + UtcDate.now().formatT8());
				}
			}


		}
		// When offline, stored data is returned whatever its age; null if nothing was ever saved.
		return latestForecast;
	}
	
	/**
	 * Downloads data from the net and saves it to our database.
	 */
	private String downloadObsDataAndSave(String defaultData) {
		// try to download data:
		String data = null;
		try {
			if(L.dbg())
				L.dbg("Downloading data:" + getUrl());
			// This uses Utl.downloadUrl with 2, not a Downloader instance; only non-null data is
			// saved.
			data = Utl.downloadUrl(2, getUrl());

			if(L.trace())
				L.trace(data);
			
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

}
