/*
 * Holds the chosen Geonames place together with an optional nearby airport and a flag for whether
 * airport reports should be used. Place getters read straight from location, so they require it to
 * be set; airport getters fall back to null or "" when no airport is present. Utl turns the object
 * to and from JSON, both for storage by WxAppPreferences and in toString.
 */
package com.landevia.wx.preferences;

import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.taf.Airport;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.Utl;

import java.util.TimeZone;

/**
 * Wrapper class that expresses the combined location selected, related to both Yr.no
 * and TAF/METAR info.
 */
public class WxLocation
{
    public GeonamesPlace location;
    public Airport nearbyAirport;

    /**
     * If the closest airport is too far away it should not be used.
     */
    public final static int MAX_AIRPORT_RADIUS = 60;

    public final static int MAX_USEFUL_AIRPORT_RADIUS = 40;

    public WxLocation(){}

    public WxLocation(GeonamesPlace location, Airport nearbyAirport)
    {
        this.location = location;
        this.nearbyAirport = nearbyAirport;
    }

    public boolean hasNearbyAirport()
    {
        return nearbyAirport != null;
    }

    public String getIcaoCode()
    {
        return hasNearbyAirport() ? nearbyAirport.getIcaoCode() : null;
    }

    public String getTimeZoneId()
    {
        return location.timezone.timeZoneId;
    }

    public TimeZone getJavaTimeZone()
    {
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown zone id
        // silently yields GMT times.
        return TimeZone.getTimeZone(location.timezone.timeZoneId);
    }

    public String getToponymName()
    {
        return location.toponymName;
    }

    public String getAdminName1()
    {
        return location.adminName1;
    }

    public String getCountryName()
    {
        return location.countryName;
    }

    public double getLat()
    {
        return location.lat;
    }

    public double getLon()
    {
        return location.lng;
    }

    public int getElevationMetres()
    {
        return location.elevation;
    }

    /**
     * Initializes sun rise / set data for this location.
     */
    public void initializeSunRiseSet()
    {
        SunRiseSet.initialize(getJavaTimeZone(), getLat(), getLon(), getElevationMetres());
    }

    public boolean isMetarAvailable()
    {
        // METAR and TAF count as available only when an airport exists, it reports them, and
        // airport use is enabled; the flag starts false on a new object.
        return hasNearbyAirport() && nearbyAirport.isMetarAvailable() && isUseNearbyAirport();
    }

    public boolean isTafAvailable()
    {
        return hasNearbyAirport() && nearbyAirport.isTafAvailable() && isUseNearbyAirport();
    }

    private boolean useNearbyAirport;

    public boolean isUseNearbyAirport()
    {
        return useNearbyAirport;
    }

    public void setUseNearbyAirport(boolean useNearbyAirport)
    {
        this.useNearbyAirport = useNearbyAirport;
    }

    @Override
    public String toString()
    {
        return Utl.toJson(this);
    }

    public String getAirportName()
    {
        return hasNearbyAirport() ? nearbyAirport.getName() : "";
    }

    public String getAirportShortName()
    {
        return hasNearbyAirport() ? nearbyAirport.getShortName() : "";
    }


    /**
     * Whether the airport is within a useful range of the yr.no source,
     * otherwise it should not be used.
     */
    public boolean isAirportUseful()
    {
        // Strictly below 40 on the whole-kilometre distance: 39 is useful, 40 is not.
        return hasNearbyAirport() && nearbyAirport.getDistanceKmInt() < MAX_USEFUL_AIRPORT_RADIUS;
    }
}
