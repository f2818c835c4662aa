package com.landevia.wx.db;

import android.content.Context;

import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.MuxerFactory;
import com.landevia.wx.wxdata.metar.MetarObservationProvider;
import com.landevia.wx.wxdata.taf.TafForecastProvider;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.BugDao;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeriesMuxer;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.yrno.YrNoForecastProvider;

import java.net.MalformedURLException;
import java.util.TimeZone;

/**
 * The latest forecast can be fetched from cache and displayed to the user,
 * then a hard fetch can be started that downloads the latest data; the latest muxer
 * then returns a fresh source of prioritized forecast providers.
 */
public class DaoFactory {

	private final WxDao wxDao;
	private WxLocation location;
	private MuxerFactory muxerFactory;
	private MetarObservationProvider obsProvider;
	private TimeSeriesMuxer timeSeriesMuxer;

	public DaoFactory(Context context, WxLocation location) {
    	wxDao = new WxDao(context.getContentResolver());
    	// Bug reports go through this DAO after this call.
    	Bug.setBugDao(wxDao);
    	this.location = location;
    	TimeZone tz = location.getJavaTimeZone();
    	
    	muxerFactory = new MuxerFactory(tz);
    	// TAF and METAR need an ICAO code; without a nearby airport only the Yr.no providers are
    	// added.
    	if (location.hasNearbyAirport()) {
	    	if (location.isTafAvailable()) {
	    		// The second argument ranks this provider against the Yr.no ones (10 and 20).
	    		muxerFactory.addForecastProvider(new TafForecastProvider(tz, wxDao, location.getIcaoCode()), 0);
	    	}
	    	if (location.isMetarAvailable()) {
	    		obsProvider = new MetarObservationProvider(tz, wxDao, location.getIcaoCode());
	    	}
    	}
    	// Each provider has its own try, so a bad URL for one still leaves the other.
    	try {
			muxerFactory.addForecastProvider(
				new YrNoForecastProvider(tz, wxDao,
					location.getCountryName(),
					location.getAdminName1(),
					location.getToponymName(),
					true),
				10
			);
		} catch (MalformedURLException e) {
			// Reported, not rethrown: the factory is still built with the providers that
			// succeeded.
			Bug.major(this, e);
		}
    	try {
			muxerFactory.addForecastProvider(
				new YrNoForecastProvider(tz, wxDao,
					location.getCountryName(),
					location.getAdminName1(),
					location.getToponymName(),
					false),
				20
			);
		} catch (MalformedURLException e) {
			Bug.major(this, e);
		}

	}

	public Forecast getCurrentConditions(boolean hardRefresh) {
		Forecast currentConditions = null;
		// A live observation is preferred; a WxDataException falls through to the forecast.
		if (obsProvider != null) {
			try {
				currentConditions = obsProvider.getObservation(hardRefresh);
				return currentConditions;
			} catch (WxDataException e) {
					// Fall back to the forecast
					Bug.minor(this, "Got exception fetching observation");
			}
		}
		// Use the nearest forecast, widening the window one hour at a time
		UtcDate tsNow = UtcDate.now();
		// Windows tried: now to +1h, +2h, +3h, +4h; stops at the first with data, so at most four
		// muxer calls.
		int offset=1;
		currentConditions = Forecast.empty();
		while ( currentConditions != null && !currentConditions.hasData() && offset < 5) {
			// A muxer is requested from the factory on every pass, with the same hardRefresh.
			currentConditions = muxerFactory.getTimeSeriesMuxer(hardRefresh).getForecast(
					new ValidityPeriod(tsNow.getTime(),
							tsNow.addHour(offset++).getTime()));
				currentConditions.setTypeToObservation();
		}
		// May still have no data after all four windows.
		return currentConditions;
	}

	/**
	 * Return a String form of the observation that has been taken (if one is available),
	 *   this will not return a Forecast - which will be displayed possibly in a different fashion
	 */
	public String getCurrentConditionsRawData(boolean hardRefresh) {
		String data = null;
		if (obsProvider != null) {
			try {
				data = obsProvider.getObsData(hardRefresh);
				return data;
			} catch (WxDataException e) {
				Bug.minor(this,"Got exception fetching observation");
			}
		}
			// Placeholder when there is no METAR provider or its fetch failed.
			data = "<none available>";
		return data;
	}

	public MuxerFactory getMuxerFactory() {
		return muxerFactory;
	}

	/**
	 * This returns an in memory cached TimeSeriesMuxer if one is available,
	 * if not will create one from loaded config (which may read cached forecasts).
	 * Does not fetch latest data but will read from cache
	 */
	public TimeSeriesMuxer getCachedTimeSeriesMuxer() {
		// Built once on demand; getLatestTimeSeriesMuxer replaces it.
		if (timeSeriesMuxer == null)
			// Create if not exists...
			timeSeriesMuxer = muxerFactory.getTimeSeriesMuxer(false);
		return timeSeriesMuxer;
	}

	/**
	 * Returns a fresh TimeSeriesMuxer from the muxer factory and caches it.
	 * Parameter hard refresh will fetch potentially stale forecasts on the off chance they
	 * might be the latest.
	 */
	public TimeSeriesMuxer getLatestTimeSeriesMuxer(boolean hardRefresh) {
		// Replaces the cached muxer, so getCachedTimeSeriesMuxer returns this one afterwards.
		timeSeriesMuxer = muxerFactory.getTimeSeriesMuxer(hardRefresh);
		return timeSeriesMuxer;
	}

	public BugDao getBugDao() {
		return wxDao;
	}

	public WxLocation getLocation() {
		return location;
	}
}
