/*
 * Runs the data providers and the geonames client against services reached through StandIn.start,
 * which starts a proxy only when http.proxyPort is unset. One test goes through DaoFactory for
 * current conditions and three time series. Another checks geonames lookups, and the last checks
 * data availability for known and unknown places.
 */
package com.landevia.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.geonames.GeonamesApi;
import com.landevia.wx.geonames.GeonamesCountry;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.metar.MetarObservationProvider;
import com.landevia.wx.wxdata.taf.TafForecastProvider;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.yrno.YrNoForecastProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

    @Test
    public void providersGetForecastsObservationAndTafThroughTheStandIn() throws Exception {
        com.landevia.wx.preferences.WxLocation auckland = StandIn.auckland();
        // Sun rise and set times are set up before DaoFactory receives the location.
        auckland.initializeSunRiseSet();
        DaoFactory dao = new DaoFactory(RuntimeEnvironment.getApplication(), auckland);
        Forecast now = dao.getCurrentConditions(true);
        assertTrue(now.hasData());
        // The NZAA airport is in use, so current conditions come from the METAR.
        assertEquals(com.landevia.wx.wxdata.weather.DataSource.Type.Metar, now.getDataSource().getType());
        TimeSeries hourly = dao.getMuxerFactory().getSingleTimeSeries(YrNoForecastProvider.TYPE_HOURLY, true);
        TimeSeries extended = dao.getMuxerFactory().getSingleTimeSeries(YrNoForecastProvider.TYPE_EXTENDED, true);
        TimeSeries taf = dao.getMuxerFactory().getSingleTimeSeries(TafForecastProvider.TYPE, true);
        assertTrue(hourly.hasData() && extended.hasData() && taf.hasData());
        // After the hourly, extended and TAF series all hold data, the muxer's text must not be
        // empty.
        assertTrue(dao.getLatestTimeSeriesMuxer(false).getText().length() > 0);
    }

    @Test
    public void geonamesFindsCountriesPlacesByNameAndNearby() throws Exception {
        StandIn.start();
        GeonamesApi api = new GeonamesApi();
        GeonamesCountry[] countries = api.findAllCountries();
        // Exactly 4 countries come back, and a fuzzy "wel" search in NZ ranks Wellington first.
        assertEquals(4, countries.length);
        GeonamesPlace[] byName = api.findPopulatedPlaceFuzzy("NZ", "wel");
        assertEquals("Wellington", byName[0].toponymName);
        // Up to 5 places are requested but only 2 come back, with Auckland first.
        GeonamesPlace[] near = api.findNearbyPlaceName(-36.85, 174.77, 30, 5);
        assertEquals("Auckland", near[0].toponymName);
        assertEquals("Manukau City", near[1].toponymName);
        assertEquals(2, near.length);
    }

    @Test
    public void unknownStationsAndPlacesHaveNoData() throws Exception {
        StandIn.start();
        // NZMF has no METAR and Twizel no yr.no forecast, while Lake Tekapo in the same region has
        // one.
        assertFalse(new MetarObservationProvider().isDataAvailable("NZMF"));
        assertFalse(new YrNoForecastProvider().isDataAvailable("New Zealand", "Canterbury", "Twizel"));
        assertTrue(new YrNoForecastProvider().isDataAvailable("New Zealand", "Canterbury", "Lake Tekapo"));
    }
}
