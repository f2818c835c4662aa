/*
 * Robolectric tests that drive WeatherappActivity from the same Auckland setup each time. setUp
 * saves Auckland with the NZAA airport into preferences, and launch() builds the activity and
 * calls Host.waitIdle. Each test then reads views, clicks controls or steps the lifecycle. The
 * checks cover the current-conditions title and units, the source dialog, coloured pixels in the
 * temperature graph, picking a forecast day, the yr.no fallback without an airport, the hourly
 * page in chosen units, page arrows and swipes, refresh and stored-data reuse, and the update
 * notice. ScreensTest also calls the static launch, text and pixels helpers.
 */
package com.landevia.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landevia.wx.components.MyHorizontalScrollView;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes View.draw put real pixels into a bitmap, which pixels() needs in
 * order to count colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private WxLocation location;

    @Before
    public void setUp() throws Exception {
        Host.trackBackgroundWork();
        // Every activity launched later in the test reads this saved location, so it must be
        // stored before launch(). Tests that need another place overwrite it.
        location = StandIn.saveAuckland(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the full create-to-visible setup and then Host.waitIdle before returning, so assertions
     * see loaded data. The controller is returned so callers can recreate the activity or step its
     * lifecycle.
     */
    static ActivityController<WeatherappActivity> launch() {
        ActivityController<WeatherappActivity> main = Robolectric.buildActivity(WeatherappActivity.class).setup();
        Host.waitIdle();
        return main;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Renders the view at its current size and counts pixels exactly equal to the colour, alpha
     * included, so blended edge pixels never count. An 800 by 200 view checks 160,000 pixels. The
     * view needs a non-zero width and height, because Bitmap.createBitmap rejects zero sizes.
     */
    static int pixels(View view, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void mainPageShowsConditionsSourceDayIconsAndGraph() {
        WeatherappActivity main = launch().get();
        // With no day picked, the title shows current conditions and the temperature is in
        // Celsius.
        assertTrue(text(main, R.id.mainDetailsTitle).startsWith("Auckland at "));
        assertTrue(text(main, R.id.observationDetailTemp).endsWith("°C"));
        // The saved location uses its airport, so the source label names that airport.
        assertEquals(location.getAirportShortName(), text(main, R.id.forecastInfoSourceText));

        main.findViewById(R.id.forecastInfoSourceContainer).performClick();
        // ShadowDialog returns the dialog the click just opened. Its text starts with the location
        // line, followed by the last-updated line.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.mainForecastInfoDialogDesc)).getText().toString()
                .startsWith("Location: " + location.getAirportShortName() + "\nLast updated at: "));
        info.dismiss();

        View graph = main.findViewById(R.id.mainForecastTempGraphView);
        // Each threshold is a count of exactly matching pixels: more than 50 red, more than 50
        // blue and more than 10 white.
        assertTrue(pixels(graph, Color.RED) > 50 && pixels(graph, Color.BLUE) > 50 && pixels(graph, Color.WHITE) > 10);

        ViewGroup icons = main.findViewById(R.id.mainForecastIconView);
        // More than three day views are needed so that index 2, the third day, exists.
        assertTrue(icons.getChildCount() > 3);
        View day = icons.getChildAt(2);
        // Picking a day gives it a background and switches the title to that day, using the first
        // three characters of its label. A label of "Wednesday" gives "Auckland on Wed".
        day.performClick();
        assertNotNull(day.getBackground());
        String dayText = ((TextView) day.findViewById(R.id.extendedForecastDayText)).getText().toString();
        assertTrue(text(main, R.id.mainDetailsTitle).startsWith("Auckland on " + dayText.substring(0, 3)));

        // Going back to current conditions restores the "at" title and clears the picked day's
        // background.
        main.findViewById(R.id.mainCurrentConditionsButton).performClick();
        assertTrue(text(main, R.id.mainDetailsTitle).startsWith("Auckland at "));
        assertNull(day.getBackground());
    }

    @Test
    public void withoutAirportCurrentConditionsComeFromTheForecast() throws Exception {
        // A null airport code builds a location with no airport and nearby-airport use turned off.
        // Saving it replaces the Auckland stored in setUp.
        WxLocation noAirport = StandIn.location(-36.85, 174.76, null);
        new WxAppPreferences(RuntimeEnvironment.getApplication()).saveWxLocation(noAirport);
        WeatherappActivity main = launch().get();
        // Without an airport the source label falls back to yr.no, yet a Celsius temperature still
        // shows.
        assertEquals("yr.no", text(main, R.id.forecastInfoSourceText));
        assertTrue(text(main, R.id.observationDetailTemp).endsWith("°C"));
    }

    @Test
    public void hourlyPageListsNowThenHoursInTheSettingsUnits() {
        // commit writes synchronously, so the units are in place before the activity reads them at
        // launch.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WxAppPreferences.TEMPERATURE_UNIT, "F").putString(WxAppPreferences.WIND_UNIT, "KT").commit();
        WeatherappActivity main = launch().get();
        ViewPager pager = main.findViewById(R.id.mainPager);
        // Switching to the hourly page and idling the main looper lets the pager build that page
        // before its views are read.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = pager.getChildAt(1);
        assertEquals("Auckland Hourly", ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
        ListView list = page.findViewById(R.id.forecastListView);
        ListAdapter adapter = list.getAdapter();
        // Row 0 is "Now". Rows 1 to 25 are each checked for an HH:MM time such as "07:00", °F and
        // kt units, a light strip, a weather icon and a wind-direction icon.
        assertTrue(adapter.getCount() > 24);
        View now = adapter.getView(0, null, list);
        assertEquals("Now", ((TextView) now.findViewById(R.id.forecastListDayTextView)).getText().toString());
        boolean dayHeader = false;
        for (int i = 1; i < 26; i++) {
            View row = adapter.getView(i, null, list);
            assertTrue(((TextView) row.findViewById(R.id.forecastListDayTextView)).getText().toString().matches("\\d\\d:\\d\\d"));
            assertTrue(((TextView) row.findViewById(R.id.forecastListTempTextView)).getText().toString().endsWith("°F"));
            assertTrue(((TextView) row.findViewById(R.id.forecastListWindTextView)).getText().toString().endsWith("kt"));
            assertNotNull(row.findViewById(R.id.forecastListLightStrip).getBackground());
            assertNotNull(((android.widget.ImageView) row.findViewById(R.id.forecastListIconImageView)).getDrawable());
            assertNotNull(((android.widget.ImageView) row.findViewById(R.id.forecastListWindDirView)).getDrawable());
            // Accumulates across the rows, so the test passes if at least one of the 25 rows shows
            // a day heading.
            dayHeader |= ((TextView) row.findViewById(R.id.forecastListDay)).getText().length() > 0;
        }
        assertTrue(dayHeader);
    }

    @Test
    public void pagerSwipesShowsArrowsTowardNeighboursAndKeepsPage() {
        ActivityController<WeatherappActivity> controller = launch();
        WeatherappActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.mainPager);
        // There are exactly two pages, and the first shows only a right arrow.
        assertEquals(2, pager.getAdapter().getCount());
        View mainPage = pager.getChildAt(0);
        assertEquals(View.VISIBLE, mainPage.findViewById(R.id.pageRightArrow).getVisibility());
        assertFalse(mainPage.findViewById(R.id.pageLeftArrow).getVisibility() == View.VISIBLE);

        MyHorizontalScrollView strip = main.findViewById(R.id.mainForecastIconScrollView);
        // 10000 is past the strip's end and is clamped, so the strip is scrolled as far as it
        // goes.
        strip.scrollTo(10000, 0);
        long t = SystemClock.uptimeMillis();
        // A 100-pixel leftward drag, from x 200 to x 100, is fed through the strip's intercept
        // method. With nothing left to scroll, the pager moves to page 1 at once.
        strip.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        strip.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        assertEquals(1, pager.getCurrentItem());
        // Idling lets the hourly page exist before its arrows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The listener held in the activity's pageArrowControl field is called directly with
        // SCROLL_STATE_IDLE, because no real scroll settles here. The hourly page then shows only
        // a left arrow.
        View hourly = pager.getChildAt(1);
        pager.getChildAt(1);
        ((android.support.v4.view.ViewPager.OnPageChangeListener) Host.field(main, "pageArrowControl"))
                .onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, hourly.findViewById(R.id.pageLeftArrow).getVisibility());
        assertFalse(hourly.findViewById(R.id.pageRightArrow).getVisibility() == View.VISIBLE);

        // Recreating the activity keeps the hourly page selected. The pager is fetched again
        // because the old one belonged to the destroyed activity.
        controller.recreate();
        Host.waitIdle();
        pager = controller.get().findViewById(R.id.mainPager);
        assertEquals(1, pager.getCurrentItem());

        // An icon strip narrower than the screen has nothing to scroll, so a swipe turns the page.
        pager.setCurrentItem(0);
        // The strip comes from the recreated activity. Its content is laid out at half the strip's
        // width before the same drag is replayed.
        strip = controller.get().findViewById(R.id.mainForecastIconScrollView);
        strip.getChildAt(0).layout(0, 0, strip.getWidth() / 2, 10);
        strip.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        strip.onInterceptTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10, 0));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void refreshShowsBusyAndStoredDataIsReusedWhileFreshAndWhenDownloadsFail() throws Exception {
        // A separate WxDao on the app's content resolver reads the rows the activity stored.
        com.landevia.wx.db.WxDao dao = new com.landevia.wx.db.WxDao(RuntimeEnvironment.getApplication().getContentResolver());
        ActivityController<WeatherappActivity> controller = launch();
        // The first launch must have stored both the NZAA METAR and the yr.no hourly forecast. The
        // latter is keyed by the URL that YrNoForecastProvider.createUrl builds from the
        // location's names.
        long stored = dao.getLatestForecast("METAR", "NZAA").recievedAt.getTime();
        assertNotNull(dao.getLatestForecast("yr.no/hourly", com.landevia.wx.wxdata.yrno.YrNoForecastProvider.createUrl(
                location.getCountryName(), location.getAdminName1(), location.getToponymName(), true).toString()));

        // A full pause-to-resume cycle leaves the METAR's received time unchanged, so fresh stored
        // data is reused rather than downloaded again.
        controller.pause().stop().restart().resume();
        Host.waitIdle();
        assertEquals(stored, dao.getLatestForecast("METAR", "NZAA").recievedAt.getTime());

        WeatherappActivity main = controller.get();
        // Right after the click, before any waiting, the button is hidden and the progress bar
        // shown. After Host.waitIdle the button is back and the METAR has a later received time.
        main.findViewById(R.id.mainRefreshDataButton).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mainRefreshDataButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainRefreshDataProgressBar).getVisibility());
        Host.waitIdle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainRefreshDataButton).getVisibility());
        long refreshed = dao.getLatestForecast("METAR", "NZAA").recievedAt.getTime();
        assertTrue(refreshed > stored);

        // Pointing the HTTP proxy port at 1 makes the refresh's downloads fail. The old port is
        // restored in finally so later tests reach the StandIn server again.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            main.findViewById(R.id.mainRefreshDataButton).performClick();
            Host.waitIdle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The failed refresh leaves the stored METAR untouched, and the screen still shows current
        // conditions from it.
        assertEquals(refreshed, dao.getLatestForecast("METAR", "NZAA").recievedAt.getTime());
        assertTrue(text(main, R.id.mainDetailsTitle).startsWith("Auckland at "));
        assertTrue(text(main, R.id.observationDetailTemp).endsWith("°C"));
    }

    @Test
    public void updateNoticeShowsOnlyAfterAnUpdate() {
        launch();
        // A first launch shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // With version 11 saved in preferences, the next launch shows a notice whose text is the
        // app_update string.
        new WxAppPreferences(RuntimeEnvironment.getApplication()).saveVersion(11);
        launch();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_update),
                ((TextView) notice.findViewById(R.id.infoErrorDialogTextView)).getText().toString());
    }
}
