/*
 * Shared regex fragments for date, time and coordinate tokens. DDHH23MM_REGEX joins day 01–31,
 * hour 00–23 and minute 00–59 and matches e.g. 251430, while HOUR24_REGEX accepts hours 01–24.
 */
package com.landevia.wx.wxdata.taf;

public abstract class BaseRegexes
{
	public static final String DAY_REGEX = "(3[01]|[12][0-9]|0[1-9])";
	public static final String HOUR23_REGEX = "(2[0-3]|[01][0-9])";
	public static final String HOUR24_REGEX = "(2[0-4]|[1][0-9]|[0][1-9])";
	public static final String MINUTES_REGEX = "([0-5][0-9])";
	public static final String LATITUDE_REGEX = "(N|S) \\d{1,2} [0-6][0-9]\\.\\d{2}";
	public static final String LONGITUDE_REGEX = "(E|W) \\d{1,3} [0-6][0-9]\\.\\d{2}";
	public static final String DDHH23MM_REGEX = DAY_REGEX + HOUR23_REGEX + MINUTES_REGEX;
	
	public BaseRegexes()
	{
	}

}
