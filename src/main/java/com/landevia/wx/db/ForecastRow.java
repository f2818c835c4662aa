/*
 * Record of one stored forecast row with final fields; a null receipt time becomes
 * UtcDate.empty(), so recievedAt is never null, even in empty(), whose other fields are null.
 */
package com.landevia.wx.db;

import com.landevia.wx.wxdata.util.UtcDate;

public class ForecastRow {

	public final String type;
	public final String location;
	public final UtcDate recievedAt;
	public final String forecastData;

	public ForecastRow(String type, String location, UtcDate recievedAt, String forecastData) {
		super();
		this.type = type;
		this.location = location;
		this.recievedAt = recievedAt == null ? UtcDate.empty() : recievedAt;
		this.forecastData = forecastData;
	}

	public static ForecastRow empty() {
		return new ForecastRow(null, null, null, null);
	}

}
