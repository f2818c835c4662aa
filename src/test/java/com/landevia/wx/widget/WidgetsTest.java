package com.landevia.wx.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private Context app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.saveAuckland(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Places a widget; its provider starts WxWidgetService, which is run as Android would. */
    private ViewGroup place(Class<? extends AppWidgetProvider> kind) {
        int id = widgets.createWidget(kind, R.layout.widget);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WxWidgetService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(WxWidgetService.class, service).create().startCommand(0, 1);
        return widgets.getViewFor(id).findViewById(R.id.widgetIconLayout);
    }

    /** Checks the icons after "Now" and the separator, and returns their day texts. */
    private String icons(ViewGroup layout, int count) {
        assertEquals(count + 1, layout.getChildCount());
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (i == 1) {
                assertEquals(R.id.widgetIconSeparator, layout.getChildAt(1).getId());
                continue;
            }
            TextView day = layout.getChildAt(i).findViewById(R.id.WidgetIconDayText);
            assertTrue(((TextView) layout.getChildAt(i).findViewById(R.id.WidgetIconTempText)).getText().toString().matches("-?\\d+°"));
            assertTrue(((ImageView) layout.getChildAt(i).findViewById(R.id.WidgetIcon)).getDrawable() instanceof BitmapDrawable);
            days.append(day.getText()).append(' ');
        }
        assertTrue(days.toString().startsWith("Now "));
        return days.toString();
    }

    @Test
    public void nowAndOneDayWidget() {
        icons(place(WxWidgetNowD1.class), 2);
    }

    @Test
    public void nowAmPmAndTwoDaysWidget() {
        String days = icons(place(WxWidgetNowAmPmD1D2.class), 5);
        assertTrue(days, days.contains("AM") || days.contains("PM"));
    }

    @Test
    public void nowAndFourDaysWidget() {
        icons(place(WxWidgetNowD1D2D3D4.class), 5);
    }

    @Test
    public void savedLocationWithNoStoredDataShowsNoIconsAndATapOpensTheApp() {
        AppState.setOnline(false);
        ViewGroup layout;
        try {
            layout = place(WxWidgetNowD1.class);
        } finally {
            AppState.setOnline(true);
        }
        assertEquals(0, layout.getChildCount());
        layout.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(WeatherappActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void closingTheMainScreenRefreshesPlacedWidgets() {
        place(WxWidgetNowD1D2D3D4.class);
        com.landevia.wx.Host.trackBackgroundWork();
        org.robolectric.android.controller.ActivityController<WeatherappActivity> main =
                Robolectric.buildActivity(WeatherappActivity.class).setup();
        com.landevia.wx.Host.waitIdle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        main.pause().stop().destroy();
        int refreshed = 0;
        Intent refresh;
        while ((refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertEquals(WxWidgetService.class.getName(), refresh.getComponent().getClassName());
            refreshed += refresh.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS).length;
        }
        assertEquals(1, refreshed);
    }
}
