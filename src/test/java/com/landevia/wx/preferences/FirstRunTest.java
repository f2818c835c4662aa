/*
 * Exercises the first-run path that finds a location for the app, driving the screens with
 * Robolectric and checking what WxAppPreferences holds and what is shown afterwards. Each test
 * sets a position or switches off network or location services, runs InitialLocationSearchActivity
 * through the search helper, and then checks the activity it starts next, the dialog it shows or
 * the location it saves. One test calls GeonamesLocationFinder directly after changing a row of
 * the static station table in standin.Tables through reflection.
 */
package com.landevia.wx.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevia.wx.Host;
import com.landevia.wx.R;
import com.landevia.wx.StandIn;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.wxdata.taf.Airport;
import com.landevia.wx.wxdata.taf.NoaaIcaoLocationsParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Context app;

    /**
     * Runs before each test so StandIn.start and Host.trackBackgroundWork are in place before any
     * activity is created; Robolectric gives every test a fresh application, so no location is
     * saved when a test begins.
     */
    @Before
    public void setUp() {
        StandIn.start();
        Host.trackBackgroundWork();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Creates, starts and resumes the search screen, then calls Host.waitIdle before returning,
     * because callers check finishing, dialogs and saved preferences straight away.
     */
    private InitialLocationSearchActivity search() {
        InitialLocationSearchActivity search = Robolectric.setupActivity(InitialLocationSearchActivity.class);
        Host.waitIdle();
        return search;
    }

    @Test
    public void firstRunFindsPlaceAndAirportThenMainScreenShowsIt() {
        Host.setPosition(-36.85, 174.76);
        // Building the main screen while nothing is saved makes it start the first-run search, and
        // the next two lines read that intent from the shadow's queue of started activities.
        ActivityController<WeatherappActivity> main = Robolectric.buildActivity(WeatherappActivity.class).setup();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(InitialLocationSearchActivity.class.getName(), started.getComponent().getClassName());
        // The main screen is paused and stopped as Android would do when the search screen covers
        // it, so the later restart and resume replay its return to the front.
        main.pause().stop();
        InitialLocationSearchActivity search = search();
        assertTrue(search.isFinishing());
        // A new WxAppPreferences reads back what the search wrote, which includes both the place
        // and the airport chosen for it.
        WxLocation saved = new WxAppPreferences(app).getWxLocation();
        assertEquals("Auckland", saved.getToponymName());
        assertEquals("NZAA", saved.getIcaoCode());
        assertTrue(saved.isMetarAvailable() && saved.isTafAvailable());

        // After the restart the main screen must show the saved place: its title begins with the
        // place name, and the forecast icon row holds more than three children.
        main.restart().resume();
        Host.waitIdle();
        TextView title = main.get().findViewById(R.id.mainDetailsTitle);
        assertTrue(title.getText().toString().startsWith("Auckland"));
        assertTrue(((ViewGroup) main.get().findViewById(R.id.mainForecastIconView)).getChildCount() > 3);
    }

    /** With no TAF within reach, the nearest airport with METAR is the one chosen. */
    @Test
    public void withoutATafTheNearestAirportWithMetarIsChosen() throws Exception {
        // Services whose tables are this test's own, with San Francisco's TAF withdrawn.
        String port = System.getProperty("http.proxyPort");
        // The current proxy port is kept above so that the finally block can put it back after
        // this test's own server stops.
        StandInServer services = StandInServer.startAsProxy();
        // STATIONS is a static Object[][] whose rows hold the ICAO code at index 0; this test sets
        // the flag at index 2 to false in the KSFO row.
        java.lang.reflect.Field stations = Class.forName("standin.Tables").getDeclaredField("STATIONS");
        stations.setAccessible(true);
        Object[] sanFrancisco = null;
        for (Object[] station : (Object[][]) stations.get(null)) {
            sanFrancisco = "KSFO".equals(station[0]) ? station : sanFrancisco;
        }
        sanFrancisco[2] = false;
        try {
            // The search starts from KHAF's own coordinates and must return KHAF once KSFO's flag
            // is off; the message callback discards whatever text the finder reports.
            Airport halfMoonBay = new NoaaIcaoLocationsParser().getPlaceNamed("KHAF");
            Airport chosen = new GeonamesLocationFinder().getValidatedClosestAirport(halfMoonBay.getLat(), halfMoonBay.getLon(), 40,
                    message -> { });
            assertEquals("KHAF", chosen.getIcaoCode());
        } finally {
            sanFrancisco[2] = true;
            services.stop();
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void noNetworkShowsErrorAndFinishesOnOk() {
        Host.setPosition(-36.85, 174.76);
        // With a null active network, ConnectivityManager reports no connection, and the search
        // answers with the info error dialog checked below.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InitialLocationSearchActivity search = search();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No network available.\nPlease try again when network is available.",
                ((TextView) dialog.findViewById(R.id.infoErrorDialogTextView)).getText().toString());
        // Pressing OK closes the search screen without saving anything.
        dialog.findViewById(R.id.infoDialogOkButton).performClick();
        assertTrue(search.isFinishing());
        assertNull(new WxAppPreferences(app).getWxLocation());
    }

    @Test
    public void locationServicesOffOffersManualChoice() {
        // Only the network location provider is switched off, and no position is set before the
        // search runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        InitialLocationSearchActivity search = search();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enable wireless location services.",
                ((TextView) dialog.findViewById(R.id.searchErrorDialogTextView)).getText().toString());
        dialog.findViewById(R.id.searchErrorDialogManualButton).performClick();
        // The manual button starts ChooseLocationActivity and also finishes the search screen.
        assertEquals(ChooseLocationActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void positionWithNoPlaceNearGoesToManualChoice() {
        // Latitude 0, longitude -30 lies in the open Atlantic, so the search finds no place near
        // it.
        Host.setPosition(0, -30);
        InitialLocationSearchActivity search = search();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertNotNull(next);
        // The fallback screen gets MODE set to MODE_ONLY_CHOOSE; the test checks only that extra,
        // not the target class, and checks that nothing is saved.
        assertEquals("MODE_ONLY_CHOOSE", next.getStringExtra("MODE"));
        assertTrue(search.isFinishing());
        assertNull(new WxAppPreferences(app).getWxLocation());
    }
}
