package com.landevia.wx.wxdata;

import com.landevia.wx.db.ForecastRow;

public interface ForecastDao {
	
	/** Returns null if there is no forecast. */
	ForecastRow getLatestForecast(String forecastName, String location);

	/**
	 * Saves data under the same type and location pair that getLatestForecast looks it up by.
	 */
	void saveForecast(String forecastName, String location, String forecastData);

}
