/*
 * Tests the home-screen widgets by placing each provider through ShadowAppWidgetManager, running
 * the WxWidgetService it starts, and laying the widget out at its declared minimum size. Native
 * graphics mode makes measuring and layout real, so icons can check that every column, icon and
 * text fits inside the widget and that each text stays on one line. Other tests cover a widget
 * with no stored forecast and the refresh that follows closing the main screen.
 */
package com.landevia.wx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.wx.R;
import com.landevia.wx.StandIn;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.wxdata.util.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private Context app;
    private ShadowAppWidgetManager widgets;

    /**
     * Each test starts with a saved location, and widgets wraps the widget manager so that tests
     * can create widgets and read their views.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.saveAuckland(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Places a widget; its provider starts WxWidgetService, which is run as Android would. The
     * widget is laid out at the size its manifest entry declares.
     */
    private ViewGroup place(Class<? extends AppWidgetProvider> kind) throws Exception {
        // Creating the widget makes its provider start WxWidgetService; Robolectric only records
        // that start, so it is taken from the queue and run here with start id 1.
        int id = widgets.createWidget(kind, R.layout.widget);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WxWidgetService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(WxWidgetService.class, service).create().startCommand(0, 1);
        // The provider's appwidget-provider XML, found through its manifest meta-data, gives the
        // size the widget is laid out at.
        XmlResourceParser info = app.getPackageManager().getReceiverInfo(new ComponentName(app, kind), PackageManager.GET_META_DATA)
                .loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        // The loop skips ahead to the start tag of the root element, whose attributes are read
        // next.
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        // minWidth and minHeight come back as pixel sizes, or 0 if absent, and are used as exact
        // measure specs.
        TypedArray size = app.getResources().obtainAttributes(info, new int[] { android.R.attr.minWidth, android.R.attr.minHeight });
        View widget = widgets.getViewFor(id);
        widget.measure(View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(0, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(1, 0), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        // Only the icon row is returned, because its children are what icons checks.
        return widget.findViewById(R.id.widgetIconLayout);
    }

    /**
     * Checks the icons after "Now" and the separator, each column with its day, icon and
     * temperature whole inside the widget, and returns their day texts.
     */
    private String icons(ViewGroup layout, int count) {
        // The row holds count columns plus the separator at index 1; for example, WxWidgetNowD1
        // with count 2 gives Now, the separator and one day, which is three children.
        assertEquals(count + 1, layout.getChildCount());
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (i == 1) {
                assertEquals(R.id.widgetIconSeparator, layout.getChildAt(1).getId());
                continue;
            }
            ViewGroup column = (ViewGroup) layout.getChildAt(i);
            // Each column must end within the widget's width, each part inside it must have a size
            // and sit within the column's height, and each text must fit on one line.
            assertTrue(column.getRight() <= layout.getWidth());
            for (int j = 0; j < column.getChildCount(); j++) {
                View part = column.getChildAt(j);
                assertTrue(part.getWidth() > 0 && part.getHeight() > 0 && part.getBottom() <= column.getHeight());
                assertTrue(!(part instanceof TextView) || ((TextView) part).getLineCount() == 1);
            }
            TextView day = layout.getChildAt(i).findViewById(R.id.WidgetIconDayText);
            // The temperature is an optional minus sign, then digits, then a degree sign, such as
            // -3° or 21°.
            assertTrue(((TextView) layout.getChildAt(i).findViewById(R.id.WidgetIconTempText)).getText().toString().matches("-?\\d+°"));
            assertTrue(((ImageView) layout.getChildAt(i).findViewById(R.id.WidgetIcon)).getDrawable() instanceof BitmapDrawable);
            days.append(day.getText()).append(' ');
        }
        // Day texts are joined with spaces, so the returned string begins with Now and ends with a
        // space.
        assertTrue(days.toString().startsWith("Now "));
        return days.toString();
    }

    @Test
    public void nowAndOneDayWidget() throws Exception {
        icons(place(WxWidgetNowD1.class), 2);
    }

    @Test
    public void nowAmPmAndTwoDaysWidget() throws Exception {
        // Among the five icons, at least one day text must contain AM or PM.
        String days = icons(place(WxWidgetNowAmPmD1D2.class), 5);
        assertTrue(days, days.contains("AM") || days.contains("PM"));
    }

    @Test
    public void nowAndFourDaysWidget() throws Exception {
        icons(place(WxWidgetNowD1D2D3D4.class), 5);
    }

    @Test
    public void savedLocationWithNoStoredDataShowsNoIconsAndATapOpensTheApp() throws Exception {
        // Offline mode is set only while the widget is placed and is put back in finally, so the
        // flag does not carry into later tests even if placing fails.
        AppState.setOnline(false);
        ViewGroup layout;
        try {
            layout = place(WxWidgetNowD1.class);
        } finally {
            AppState.setOnline(true);
        }
        // With no stored forecast the icon row stays empty, but a tap on it still opens the main
        // screen.
        assertEquals(0, layout.getChildCount());
        layout.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WeatherappActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void closingTheMainScreenRefreshesPlacedWidgets() throws Exception {
        ViewGroup layout = place(WxWidgetNowD1D2D3D4.class);
        com.landevia.wx.Host.trackBackgroundWork();
        org.robolectric.android.controller.ActivityController<WeatherappActivity> main =
                Robolectric.buildActivity(WeatherappActivity.class).setup();
        com.landevia.wx.Host.waitIdle();
        // Empties the queue of services started while the main screen was open, so that only
        // starts made after it closes are counted below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        main.pause().stop().destroy();
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("ddHHmm", java.util.Locale.US);
        time.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The METAR is saved after the main screen closes and reports a temperature of 31, which
        // the refreshed widget must show.
        new com.landevia.wx.db.WxDao(app.getContentResolver()).saveForecast("METAR", "NZAA",
                "NZAA " + time.format(new java.util.Date()) + "Z 18010KT 9999 FEW040 31/12 Q1013");
        int refreshed = 0;
        Intent refresh;
        // Every queued start must be WxWidgetService; the test adds up the widget ids of all of
        // them and runs each one, here with start id 2.
        while ((refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(WxWidgetService.class.getName(), refresh.getComponent().getClassName());
            refreshed += refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length;
            Robolectric.buildService(WxWidgetService.class, refresh).create().startCommand(0, 2);
        }
        // A total of exactly one widget id means the single placed widget was refreshed once.
        assertEquals(1, refreshed);
        // The refresh replaces the icons with the latest: now, the separator and four days.
        assertEquals(6, layout.getChildCount());
        // The first column is Now, and the report's 31/12 gives it 31°.
        assertEquals("31\u00B0", ((TextView) layout.getChildAt(0).findViewById(R.id.WidgetIconTempText)).getText().toString());
    }
}
