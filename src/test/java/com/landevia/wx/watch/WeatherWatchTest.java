/*
 * Tests the forecast watch: ForecastWatchDialog saving and clearing a watch in WxAppPreferences,
 * the two wakeful services posting their notification, and the repeating alarm that starts the
 * watch service. Robolectric does not run services by itself, so runWakeful takes the start intent
 * that WakefulIntentService records, runs the service with it and polls for the notification it
 * posts.
 */
package com.landevia.wx.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.landevia.wx.StandIn;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.db.WxDao;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherWatchTest {
    private Context app;

    /**
     * Each test starts with a saved location; the copy-service test then looks for a stored NZAA
     * METAR after the service runs.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.saveAuckland(app);
    }

    @Test
    public void dialogSavesTheChosenWatchForThePeriodAndRemovesIt() {
        WxAppPreferences preferences = new WxAppPreferences(app);
        // The period is one hour long: 4,600,000 - 1,000,000 = 3,600,000 ms.
        ValidityPeriod period = new ValidityPeriod(1000000L, 4600000L);
        Activity activity = Robolectric.setupActivity(Activity.class);
        new ForecastWatchDialog(activity, preferences, period).show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the list becomes WeatherConcept.values()[2], so list positions follow the
        // enum's declaration order.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's handling is posted to the main thread, so the looper is run before the
        // watch is read; the same applies after the negative button below.
        shadowOf(Looper.getMainLooper()).idle();
        EqualOrBetterWeatherWatch watch = preferences.getWatch();
        assertEquals(WeatherConcept.values()[2], watch.getConcept());
        assertEquals(period.getValidFrom(), watch.getPeriod().getValidFrom());
        assertEquals(period.getValidToex(), watch.getPeriod().getValidToex());

        // Showing the dialog again and pressing the negative button removes the saved watch, so
        // getWatch returns null.
        new ForecastWatchDialog(activity, preferences, period).show();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(preferences.getWatch());
    }

    /** Sends wakeful work to the service, runs it as Android would and returns its notification. */
    private Notification runWakeful(Class<? extends Service> service) throws InterruptedException {
        // Under Robolectric, sendWakefulWork only records a service start, and the next line takes
        // that intent back from the shadow application.
        WakefulIntentService.sendWakefulWork(app, service);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Calling create and then startCommand with flags 0 and start id 1 runs the service the
        // way the system delivers a single start.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The work ends on the service's worker thread, so the test polls for the notification for
        // up to 200 × 50 ms, about 10 seconds, and fails if it never appears.
        for (int i = 0; i < 200 && shadowOf(notifications).getNotification(1010098) == null; i++) {
            Thread.sleep(50);
        }
        Notification posted = shadowOf(notifications).getNotification(1010098);
        assertNotNull(posted);
        // A tap on the notification must open the main screen.
        assertEquals(WeatherappActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        return posted;
    }

    @Test
    public void watchServicePostsItsNotification() throws Exception {
        assertEquals("Weather watch test", runWakeful(WatchCWACWakefulService.class).tickerText.toString());
    }

    @Test
    public void copyServiceRefreshesCurrentConditionsThenNotifies() throws Exception {
        WxDao dao = new WxDao(app.getContentResolver());
        // Nothing is stored for NZAA before the run, so the METAR found afterwards was saved by
        // the service.
        assertNull(dao.getLatestForecast("METAR", "NZAA"));
        runWakeful(CopyOfWatchCWACWakefulService.class);
        assertNotNull(dao.getLatestForecast("METAR", "NZAA"));
    }

    @Test
    public void scheduledWatchAlarmStartsTheWatchService() {
        WakefulIntentService.scheduleAlarms(new WatchCWACAlarmListener(), app, false);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 15 × 60 × 1000 = 900,000 ms, so the alarm repeats every 15 minutes.
        assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
        // Firing the alarm sends its pending intent, and idling the main looper delivers it before
        // the started service is checked.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WatchCWACWakefulService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
