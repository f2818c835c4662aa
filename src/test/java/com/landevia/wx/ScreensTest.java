/*
 * Robolectric tests for the graph, raw-data, bug-report and debug-menu screens, each starting from
 * the Auckland location saved in setUp. They borrow MainScreenTest's launch, text and pixels
 * helpers. Each screen is built, Host.waitIdle lets its data load, and then its views or started
 * intents are checked.
 */
package com.landevia.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.webcams.WebcamListActivity;
import com.landevia.wx.wxdata.util.Bug;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * Native graphics is needed for pixels() to see drawn colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.trackBackgroundWork();
        StandIn.saveAuckland(RuntimeEnvironment.getApplication());
    }

    @Test
    public void graphScreenShowsIconsAndTemperatureLineOfTheNext48Hours() {
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class).setup().get();
        Host.waitIdle();
        ViewGroup icons = graph.findViewById(R.id.graphIconView);
        // The icon row must hold between 8 and 49 entries, and the first one carries a day label.
        assertTrue(icons.getChildCount() >= 8 && icons.getChildCount() <= 49);
        assertTrue(((TextView) icons.getChildAt(0).findViewById(R.id.extendedForecastDayText)).getText().length() > 0);
        View line = ((ViewGroup) graph.findViewById(R.id.graphGraphView)).getChildAt(0);
        // The line view is measured and laid out at exactly 800 by 200, so pixels() gets a
        // non-empty bitmap. It then needs more than 50 red and more than 10 white pixels.
        line.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 800, 200);
        assertTrue(MainScreenTest.pixels(line, Color.RED) > 50 && MainScreenTest.pixels(line, Color.WHITE) > 10);
    }

    @Test
    public void rawDataScreenShowsEachSourceAndPlaceholdersWithoutData() throws Exception {
        RawDataActivity raw = Robolectric.setupActivity(RawDataActivity.class);
        Host.waitIdle();
        String text = MainScreenTest.text(raw, R.id.forecastTextView);
        assertTrue(text.startsWith("FORECAST\n"));
        // Each expected section marker is passed as the assertion message, so a failure names the
        // one that is missing.
        for (String part : new String[] { "\nMETAR\n", "NZAA ", "\nTAF\n", "TAF NZAA", "\nyr.no hourly\n", "<weatherdata>", "\nyr.no extended \n" }) {
            assertTrue(part, text.contains(part));
        }

        // Saving a location without an airport makes the next raw-data screen show the placeholder
        // texts instead of data.
        new com.landevia.wx.preferences.WxAppPreferences(RuntimeEnvironment.getApplication())
                .saveWxLocation(StandIn.location(-36.85, 174.76, null));
        raw = Robolectric.setupActivity(RawDataActivity.class);
        Host.waitIdle();
        text = MainScreenTest.text(raw, R.id.forecastTextView);
        assertTrue(text.contains("<none available>"));
        assertTrue(text.contains("<no data>"));
    }

    @Test
    public void bugsScreenShowsTheLatest20ReportsNewestFirst() throws Exception {
        new DaoFactory(RuntimeEnvironment.getApplication(), StandIn.auckland());
        // 25 reports are filed 2 ms apart so their times differ. Only the newest 20 are shown, so
        // reports 25 down to 6 appear and 1 to 5 are gone (25 − 20 = 5).
        for (int i = 1; i <= 25; i++) {
            Bug.major(this, "report " + i);
            Thread.sleep(2);
        }
        ShowBugsActivity bugs = Robolectric.setupActivity(ShowBugsActivity.class);
        Host.waitIdle();
        String text = MainScreenTest.text(bugs, R.id.bugsTextView);
        assertTrue(text.startsWith("---- BUG REPORT ----\n\n"));
        assertTrue(text.indexOf("report 25\n") < text.indexOf("report 24\n"));
        assertTrue(text.contains("report 6\n"));
        assertFalse(text.contains("report 5\n"));
    }

    @Test
    public void debugMenuIsOffAsShippedAndItsItemsOpenTheirScreens() {
        WeatherappActivity main = MainScreenTest.launch().get();
        RoboMenu menu = new RoboMenu(main);
        // The shipped options menu returns false, so the debug items are inflated into a RoboMenu
        // by hand. Each item must be handled and start its screen, and optionsMenuData opens
        // GraphActivity.
        assertFalse(main.onCreateOptionsMenu(menu));
        main.getMenuInflater().inflate(R.menu.options_menu_debugging, menu);
        int[] items = { R.id.optionsMenuData, R.id.optionsMenuBugs, R.id.optionsMenuWebcams };
        Class<?>[] screens = { GraphActivity.class, ShowBugsActivity.class, WebcamListActivity.class };
        for (int i = 0; i < items.length; i++) {
            assertTrue(main.onOptionsItemSelected(menu.findItem(items[i])));
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen just started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
