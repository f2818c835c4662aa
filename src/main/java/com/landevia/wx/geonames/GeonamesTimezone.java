/*
 * Holds a place's time zone id, which parsePlaces requires when checking time zones.
 */
package com.landevia.wx.geonames;

public class GeonamesTimezone {

    public String timeZoneId;

    @Override
    public String toString() {
        return "GeonamesTimezone [timeZoneId=" + timeZoneId + "]";
    }
}
