/*
 * Observation counterpart of the forecast provider: it fetches raw observation text, optionally
 * forcing a refresh, and parses it into a Forecast, as ObservationProviderBase does in
 * getObservation.
 */
package com.landevia.wx.wxdata;

import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.Forecast;

public interface ObservationProvider {
	
	Forecast getObservation(boolean allowForceRefresh) throws WxDataException;

	String getObsData(boolean allowForceRefresh) throws WxDataException;
	
	/** Parses the data into a Forecast object */
	Forecast parseObs(String data) throws WxDataException;

	String getType();

	String getLocation();
	
}
