package com.landevia.wx.wxdata.weather;

import java.util.TimeZone;

/**
 * Interface for code that wants to get defined times for validity series
 * 
 * 
 */
public interface TimeSet {

    /**
     * Returns the next period boundary time of day after currentHour.
     */
    public int getTimeOfDayAfter(int currentHour);

    public long getTimeStampAfter(int currentHour, long ts, TimeZone tz);

}
