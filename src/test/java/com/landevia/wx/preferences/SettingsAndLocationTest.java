/*
 * Covers the settings screen, the location viewer, the manual chooser and the in-app search,
 * starting each test from a saved location that the refusal test confirms is Auckland. Tests drive
 * PreferencesActivity and the location activities through Robolectric, then read the results back
 * through a new WxAppPreferences, the scheduled alarms, the forecasts stored in WxDao, or the
 * views of the main screen. The helpers text, hourlyPage and hourly read views on the main screen.
 * The helpers chooser and choose walk the country and place fields of ChooseLocationActivity, and
 * indexOf finds the row of a preference so that a tap on it can be simulated.
 */
package com.landevia.wx.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.wx.Host;
import com.landevia.wx.R;
import com.landevia.wx.StandIn;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.db.WxDao;
import com.landevia.wx.wxdata.util.MyAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLocationTest {
    private Context app;

    /**
     * Saves a location before each test, so the main screen and the location screens have a place
     * to work with; the refusal test shows that this place stays Auckland when nothing else is
     * saved.
     */
    @Before
    public void setUp() throws Exception {
        Host.trackBackgroundWork();
        app = RuntimeEnvironment.getApplication();
        StandIn.saveAuckland(app);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the second child of the ViewPager as the hourly page; the Oslo test confirms this
     * through the page title Oslo Hourly.
     */
    private static android.view.View hourlyPage(WeatherappActivity main) {
        return ((ViewPager) main.findViewById(R.id.mainPager)).getChildAt(1);
    }

    /** The text of a view in a row of the main screen's hourly page. */
    private static String hourly(WeatherappActivity main, int row, int id) {
        // Asks the adapter for a new row view with no convert view, so the text comes from the
        // adapter's current data and not from a row that is already laid out.
        ListView list = hourlyPage(main).findViewById(R.id.forecastListView);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSaveUnitsAndAlarmAndTheMainPageShowsTheNewUnit() {
        ActivityController<WeatherappActivity> main = Robolectric.buildActivity(WeatherappActivity.class).setup();
        Host.waitIdle();
        // The settings button starts PreferencesActivity, and that same intent builds the settings
        // screen, so the screen receives whatever extras the main screen put in.
        main.get().findViewById(R.id.mainSettingsButton).performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        // The Android preference classes persist the values set below as soon as they are set, so
        // a new WxAppPreferences reads 6, 30 and the wind flag later without any explicit save.
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        ((ListPreference) prefs.findPreference(WxAppPreferences.TEMPERATURE_UNIT)).setValue("F");
        ((CheckBoxPreference) prefs.findPreference(WxAppPreferences.SHOW_EXTENDED_FORECAST_WIND)).setChecked(true);
        ((ListPreference) prefs.findPreference(WxAppPreferences.ALARM_HOUR)).setValue("6");
        ((ListPreference) prefs.findPreference(WxAppPreferences.ALARM_MINUTE)).setValue("30");

        Preference days = prefs.findPreference(WxAppPreferences.ALARM_DAYS);
        assertNotNull(days);
        // Calls the screen's onItemClick with a null parent and view and the row position from
        // indexOf, which acts as a tap on the days row and opens its multi-choice dialog.
        prefs.getPreferenceScreen().onItemClick(null, null, indexOf(prefs, days), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking positions 0 and 2 and then confirming produces the summary Mon,Wed.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's handling is posted to the main thread, so the looper is run before
        // the summary is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Mon,Wed", days.getSummary().toString());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        ((CheckBoxPreference) prefs.findPreference(WxAppPreferences.USE_ALARM)).setChecked(true);
        // Ticking USE_ALARM schedules the alarm straight away; the saved hour, minute and two days
        // are read back before the scheduled alarm itself is checked.
        WxAppPreferences saved = new WxAppPreferences(app);
        assertEquals(6, saved.getAlarmHour());
        assertEquals(30, saved.getAlarmMinute());
        assertEquals(2, saved.getAlarmDays().length);
        assertTrue(saved.isShowExtendedForecastWind());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
        // The trigger time is converted in the saved location's own time zone, so 6:30 is checked
        // as local time at that place and not on the test machine.
        Calendar at = Calendar.getInstance(saved.getWxLocation().getJavaTimeZone());
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        ((CheckBoxPreference) prefs.findPreference(WxAppPreferences.USE_ALARM)).setChecked(false);
        // Unticking USE_ALARM must cancel the alarm, which leaves no scheduled alarm at all.
        assertTrue(shadowAlarms.getScheduledAlarms().isEmpty());

        ((ListPreference) prefs.findPreference(WxAppPreferences.WIND_UNIT)).setValue("MPH");
        // The METAR is stamped with the current UTC day, hour and minute in ddHHmm form followed
        // by Z; its wind group 18019KT means 19 knots from 180 degrees.
        SimpleDateFormat utc = new SimpleDateFormat("ddHHmm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        new WxDao(app.getContentResolver()).saveForecast("METAR", "NZAA", "NZAA " + utc.format(new Date()) + "Z 18019KT 9999 FEW040 15/12 Q1013");
        // The wind asserted below comes from this report: 19 knots times 1.1508 is 21.9 mph, shown
        // rounded as 22mph, both in current conditions and in row 0 of the hourly list.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.restart().resume();
        Host.waitIdle();
        assertTrue(text(main.get(), R.id.observationDetailTemp).endsWith("°F"));
        assertTrue(hourly(main.get(), 1, R.id.forecastListTempTextView).endsWith("°F"));
        assertTrue(text(main.get(), R.id.observationDetailWind).startsWith("22mph "));
        assertEquals("22mph", hourly(main.get(), 0, R.id.forecastListWindTextView));
        // The wind unit is changed while the main screen is stopped, and the restart shows it: 19
        // knots times 0.5144 is 9.8 m/s, shown as 10m/s.
        main.pause().stop();
        ((ListPreference) prefs.findPreference(WxAppPreferences.WIND_UNIT)).setValue("MPS");
        main.restart().resume();
        Host.waitIdle();
        assertTrue(text(main.get(), R.id.observationDetailWind).startsWith("10m/s "));
        assertEquals("10m/s", hourly(main.get(), 0, R.id.forecastListWindTextView));
    }

    @Test
    public void anotherPlaceChosenInTheSettingsFillsTheHourlyPage() {
        ActivityController<WeatherappActivity> main = Robolectric.buildActivity(WeatherappActivity.class).setup();
        Host.waitIdle();
        main.pause().stop();
        // The settings screen is set up and then stopped, as when the chooser opens on top of it;
        // the helper chooser then picks Norway and types osl, and choose selects the entry that
        // starts with Oslo.
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup().pause().stop();
        choose((AutoCompleteTextView) chooser("Norway", "osl").findViewById(R.id.searchCustomPlaceAutoComplete), "Oslo");
        Host.waitIdle();
        // The settings screen comes back to the front and is closed before the main screen
        // resumes, the same order a user leaving settings produces.
        settings.restart().resume().pause().stop().destroy();
        main.restart().resume();
        Host.waitIdle();
        WeatherappActivity shown = main.get();
        assertEquals("Oslo Hourly", ((TextView) hourlyPage(shown).findViewById(R.id.pageTitle)).getText().toString());
        ListView list = hourlyPage(shown).findViewById(R.id.forecastListView);
        // More than 24 rows means the hourly list covers more than one day; row 0 reads Now and
        // later rows carry an HH:mm time.
        assertTrue(list.getAdapter().getCount() > 24);
        assertEquals("Now", hourly(shown, 0, R.id.forecastListDayTextView));
        assertTrue(hourly(shown, 1, R.id.forecastListDayTextView).matches("\\d\\d:\\d\\d"));
        // No unit setting is changed in this test, and the first two rows show Celsius, km/h and
        // an icon.
        for (int row = 0; row < 2; row++) {
            assertTrue(hourly(shown, row, R.id.forecastListTempTextView).endsWith("°C"));
            assertTrue(hourly(shown, row, R.id.forecastListWindTextView).endsWith("km/h"));
            assertNotNull(((android.widget.ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.forecastListIconImageView)).getDrawable());
        }
    }

    /**
     * Finds the preference's position in the screen's flattened root adapter by identity; a
     * preference that is not among those rows fails the test with an AssertionError.
     */
    private static int indexOf(PreferencesActivity prefs, Preference p) {
        android.widget.ListAdapter adapter = prefs.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                return i;
            }
        }
        throw new AssertionError("not shown: " + p);
    }

    @Test
    public void viewLocationShowsPlaceAndAirportSavesTheCheckboxAndOpensSearches() {
        // The viewer reads the saved location and shows its place name, its nearest airport and
        // the advice for a distance of 0 km.
        ViewLocationActivity view = Robolectric.setupActivity(ViewLocationActivity.class);
        assertEquals("(Auckland, Auckland, NZ)", text(view, R.id.locationYrNoPlaceNameTextView));
        assertEquals("(Auckland International Airport)", text(view, R.id.locationNearestAirportNameTextView));
        assertEquals("Distance 0 km, recommended.", text(view, R.id.locationNearestAirportAdvice));
        CheckBox use = view.findViewById(R.id.locationNearestAirportEnableCheckBox);
        assertTrue(use.isChecked());
        // A click both unticks the box and saves the change; the preference is read straight
        // afterwards, with no idling.
        use.performClick();
        assertFalse(new WxAppPreferences(app).getWxLocation().isUseNearbyAirport());

        // The auto-detect button starts the in-app search and finishes this screen, so the second
        // button is tried on a new instance.
        view.findViewById(R.id.locationAutoDetectButton).performClick();
        assertEquals(InAppLocationSearchActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        assertTrue(view.isFinishing());
        ViewLocationActivity again = Robolectric.setupActivity(ViewLocationActivity.class);
        again.findViewById(R.id.locationSelectAnotherButton).performClick();
        assertEquals(ChooseLocationActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewLocationBeforeAnyIsSavedOffersNoAirport() {
        // commit writes synchronously and removes every saved preference, including the location
        // saved in setUp, before the viewer is created.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        ViewLocationActivity view = Robolectric.setupActivity(ViewLocationActivity.class);
        assertFalse(((CheckBox) view.findViewById(R.id.locationNearestAirportEnableCheckBox)).isEnabled());
    }

    /** The chooser's searches show a progress dialog; cancelling one, as leaving the screen does, closes it. */
    @Test
    public void aCancelledSearchClosesItsProgressDialog() {
        // The latch is never counted down, so the background step stays blocked until its thread
        // is interrupted, and then returns null.
        java.util.concurrent.CountDownLatch never = new java.util.concurrent.CountDownLatch(1);
        MyAsyncTask<Void, Void, Void> search = new MyAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                try {
                    never.await();
                } catch (InterruptedException e) {
                    // cancelled
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        };
        // ChooseLocationActivity only serves as the activity that hosts the progress dialog.
        search.addProgressDialog("Searching", Robolectric.setupActivity(ChooseLocationActivity.class), false);
        search.execute();
        // The main looper is run so the dialog is showing before the task is cancelled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(search.getProgressDialog().isShowing());
        // After cancel(true) and the wait, the dialog must no longer be showing.
        search.cancel(true);
        Host.waitIdle();
        assertFalse(search.getProgressDialog().isShowing());
    }

    /**
     * Picks the first entry whose text starts with item and calls the field's item listener
     * directly, as a tap on the drop-down would; the spare ListView carries the same adapter, so
     * the parent passed on resolves position i to that entry.
     */
    private static void choose(AutoCompleteTextView field, String item) {
        ListView list = new ListView(field.getContext());
        list.setAdapter(field.getAdapter());
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).toString().startsWith(item)) {
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * Opens the chooser, checks that exactly four countries are offered, picks one, types part of
     * a place name and presses search, then waits so that the place field offers its matches.
     */
    private ChooseLocationActivity chooser(String country, String typed) {
        ChooseLocationActivity chooser = Robolectric.setupActivity(ChooseLocationActivity.class);
        Host.waitIdle();
        AutoCompleteTextView countries = chooser.findViewById(R.id.searchCustomCountryAutoComplete);
        assertEquals(4, countries.getAdapter().getCount());
        choose(countries, country);
        ((AutoCompleteTextView) chooser.findViewById(R.id.searchCustomPlaceAutoComplete)).setText(typed);
        chooser.findViewById(R.id.locationSearchButton).performClick();
        Host.waitIdle();
        return chooser;
    }

    @Test
    public void chooseLocationSavesPlaceWithItsAirport() {
        // Typing wel yields exactly one New Zealand match, Wellington.
        ChooseLocationActivity chooser = chooser("New Zealand", "wel");
        AutoCompleteTextView places = chooser.findViewById(R.id.searchCustomPlaceAutoComplete);
        assertEquals(1, places.getAdapter().getCount());
        choose(places, "Wellington");
        // Right after the choice the latest dialog is still open; only after the wait does the
        // chooser finish and the location get read.
        assertTrue(shadowOf(org.robolectric.shadows.ShadowDialog.getLatestDialog()).hasBeenDismissed() == false);
        Host.waitIdle();
        assertTrue(chooser.isFinishing());
        WxLocation saved = new WxAppPreferences(app).getWxLocation();
        assertEquals("Wellington", saved.getToponymName());
        // The saved place carries its nearby airport, NZWN, with the use-airport flag on.
        assertEquals("NZWN", saved.getIcaoCode());
        assertTrue(saved.isUseNearbyAirport());
    }

    @Test
    public void chooseLocationRefusesPlaceWithoutForecastAndCancelSavesNothing() {
        ChooseLocationActivity chooser = chooser("New Zealand", "TWI");
        choose((AutoCompleteTextView) chooser.findViewById(R.id.searchCustomPlaceAutoComplete), "Twizel");
        // Twizel is offered, but choosing it only shows a toast and leaves the chooser open.
        assertEquals("Sorry there is no forecast available for Twizel", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.locationCancelButton).performClick();
        assertTrue(chooser.isFinishing());
        // Cancel finishes the chooser without saving, so the location from setUp, Auckland, is
        // still in place.
        assertEquals("Auckland", new WxAppPreferences(app).getWxLocation().getToponymName());
    }

    @Test
    public void inAppSearchSavesTheLocationItFinds() {
        Host.setPosition(-41.29, 174.78);
        InAppLocationSearchActivity search = Robolectric.setupActivity(InAppLocationSearchActivity.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-41.29);
        fix.setLongitude(174.78);
        fix.setAccuracy(30);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated only after the activity is set up, because ShadowLocationManager
        // delivers a simulated location to listeners that are already registered.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.waitIdle();
        assertTrue(search.isFinishing());
        WxLocation saved = new WxAppPreferences(app).getWxLocation();
        assertEquals("Wellington", saved.getToponymName());
        assertEquals("NZWN", saved.getIcaoCode());
    }
}
