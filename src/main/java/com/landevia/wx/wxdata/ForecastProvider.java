package com.landevia.wx.wxdata;

import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.TimeSet;

/**
 * Provides a 'live' data source (i.e. the internet). The work done by this interface should be
 * as low level as possible. This interface is only concerned with
 * *getting* the information. A typical implementation will use a database dao and downloader
 * helper objects. Test code could create in memory implementations that do not require any IO.
 */
public interface ForecastProvider {
	
	/** Gets the forecast data from the internet, or wherever. */
	String getForecastData(boolean allowForceRefresh) throws WxDataException;
	
	/** Calls getForecastData and parses the result. */
	TimeSeries getTimeSeries(boolean allowForceRefresh) throws WxDataException;
	
	/** Parses the data into a timeseries. */
	public TimeSeries parse(String forecastData) throws WxDataException;
	
	/** Gets the type of weather data (nws, metar, taf...). */
	String getType();
	
	/** Gets the location name or airport, ie. NODOK. */
	String getLocation();
	
	/** Gets the time release schedule. */
	TimeSet getReleaseSchedule();

}
