package com.landevia.wx;

import android.content.Context;

import com.landevia.wx.geonames.GeonamesApi;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.taf.NoaaIcaoLocationsParser;

import standin.StandInServer;

/** Starts the stand-in web services once per test JVM and builds saved locations from them. */
public final class StandIn {

    private StandIn() {
    }

    public static void start() {
        if (System.getProperty("http.proxyPort") == null) {
            try {
                StandInServer.startAsProxy();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The place at the given point, as the geonames service finds it, with the given airport (or none). */
    public static WxLocation location(double lat, double lon, String icao) throws Exception {
        start();
        GeonamesPlace place = new GeonamesApi().findNearbyPlaceName(lat, lon, 10, 1)[0];
        WxLocation location = new WxLocation(place, icao == null ? null : new NoaaIcaoLocationsParser().getPlaceNamed(icao).sanitizeValues());
        location.setUseNearbyAirport(icao != null);
        return location;
    }

    public static WxLocation auckland() throws Exception {
        return location(-36.8485, 174.7633, "NZAA");
    }

    public static WxLocation saveAuckland(Context context) throws Exception {
        WxLocation location = auckland();
        WxAppPreferences preferences = new WxAppPreferences(context);
        preferences.saveWxLocation(location);
        return location;
    }
}
