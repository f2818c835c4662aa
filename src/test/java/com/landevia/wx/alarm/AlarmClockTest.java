/*
 * Robolectric tests of the alarm clock: scheduling from preferences and after boot, the alarm
 * broadcast's day check and wake lock, and AlarmDisplayActivity's sound choice, early check, stop,
 * snooze and rotation. The helpers share two pieces of state: the default shared preferences,
 * written through set(), and the ShadowAlarmManager in alarms that records what is scheduled.
 * storeMetar puts an observation in the store before ring() opens the screen. refire fakes a
 * snooze alarm while the screen is open and then works with the screen's new sound pool.
 */
package com.landevia.wx.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.landevia.wx.Host;
import com.landevia.wx.R;
import com.landevia.wx.StandIn;
import com.landevia.wx.db.WxDao;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    private Context app;
    private WxLocation location;
    /**
     * Records what the app schedules with AlarmManager, and tests read trigger times, intervals
     * and counts from it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Host.trackBackgroundWork();
        app = RuntimeEnvironment.getApplication();
        location = StandIn.saveAuckland(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Picks the editor method from the value's runtime type. Boolean and Integer go to their own
     * setters, and anything else is cast to String, so other types throw ClassCastException.
     * commit writes synchronously, so the app reads the value at once.
     */
    private void set(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else {
            e.putString(key, (String) value);
        }
        e.commit();
    }

    /**
     * Alarm hours and minutes are meant in the location's zone, so trigger times are read back in
     * that zone.
     */
    private Calendar local(long time) {
        Calendar c = Calendar.getInstance(location.getJavaTimeZone());
        c.setTimeInMillis(time);
        return c;
    }

    @Test
    public void schedulesDailyAlarmEarlierForTheEarlyCheckClearsItAndReschedulesAfterBoot() {
        set(WxAppPreferences.USE_ALARM, true);
        set(WxAppPreferences.ALARM_HOUR, "7");
        set(WxAppPreferences.ALARM_MINUTE, "0");
        set(WxAppPreferences.BAD_WX_ALARM_EARLY, true);
        set(WxAppPreferences.BAD_WX_ALARM_EARLY_MINUTES, "30");
        // 07:00 less the 30 early minutes gives a 06:30 local trigger that repeats every day.
        new WxAppPreferences(app).updateAlarms();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(6, local(alarm.getTriggerAtMs()).get(Calendar.HOUR_OF_DAY));
        assertEquals(30, local(alarm.getTriggerAtMs()).get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        set(WxAppPreferences.USE_ALARM, false);
        // Turning USE_ALARM off and updating removes every scheduled alarm.
        new WxAppPreferences(app).updateAlarms();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        set(WxAppPreferences.USE_ALARM, true);
        // The boot broadcast, delivered once the main looper idles, schedules one alarm again from
        // the saved settings.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmOnAChosenDayWakesTheDeviceAndOpensTheAlarmScreenOnlyThen() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so today % 7 + 1 is tomorrow; Saturday, 7, maps
        // to 1. With only tomorrow listed, the alarm broadcast opens no screen.
        int today = Calendar.getInstance(location.getJavaTimeZone()).get(Calendar.DAY_OF_WEEK);
        set(WxAppPreferences.ALARM_DAYS, String.valueOf(today % 7 + 1));
        app.sendBroadcast(new Intent("com.landevia.wx.ALARM"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        set(WxAppPreferences.ALARM_DAYS, today + ", " + (today % 7 + 1));
        // Once today is listed too, the receiver must return within 5 real seconds and open
        // AlarmDisplayActivity.
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent("com.landevia.wx.ALARM"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the receiver holds up the main thread", System.currentTimeMillis() - start < 5000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmDisplayActivity.class.getName(), started.getComponent().getClassName());
        // The wake lock taken when the alarm fires stays held until an AlarmDisplayActivity is
        // destroyed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Robolectric.buildActivity(AlarmDisplayActivity.class).setup().pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    /** Stores a METAR of now with the given weather, and takes the phone offline so it is used. */
    private void storeMetar(String weather) {
        // The time is day, hour and minute in UTC, so at 14:30 UTC on the 5th the text reads "NZAA
        // 051430Z 18010KT", then the weather, then "15/12 Q1013".
        SimpleDateFormat f = new SimpleDateFormat("ddHHmm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        new WxDao(app.getContentResolver()).saveForecast("METAR", "NZAA",
                "NZAA " + f.format(new Date()) + "Z 18010KT " + weather + " 15/12 Q1013");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Opens the alarm screen; the host's sound pool reports both alarm sounds loaded. */
    private ActivityController<AlarmDisplayActivity> ring() {
        set(WxAppPreferences.ALARM_VOLUME, 2);
        // The orientation sensor is added before the screen opens; the rotation test later drives
        // the last listener registered with the sensor manager.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<AlarmDisplayActivity> screen = Robolectric.buildActivity(AlarmDisplayActivity.class).create();
        // The sound pool exists only after create, so both sounds are marked loaded between create
        // and start.
        SoundPool pool = soundPool(screen.get());
        shadowOf(pool).notifyResourceLoaded(R.raw.bleep, true);
        shadowOf(pool).notifyResourceLoaded(R.raw.heal, true);
        screen.start().resume().visible();
        Host.waitIdle();
        return screen;
    }

    /** A snooze alarm fires while the screen is open. */
    private void refire(ActivityController<AlarmDisplayActivity> screen) {
        // Keeps the current pool, then runs main-looper tasks one at a time after the snooze
        // broadcast until the screen holds a different pool. Only the bleep sound is marked loaded
        // on the new pool.
        SoundPool pool = soundPool(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent("com.landevia.wx.ALARM_SNOOZE"));
        while (soundPool(screen.get()) == pool) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(soundPool(screen.get())).notifyResourceLoaded(R.raw.bleep, true);
        Host.waitIdle();
    }

    private static SoundPool soundPool(AlarmDisplayActivity screen) {
        // Reads the screen's alarmPlayer, then its soundPlayer, then that object's soundPool, each
        // by field name.
        Object player = Host.field(screen, "alarmPlayer");
        return (SoundPool) Host.field(Host.field(player, "soundPlayer"), "soundPool");
    }

    private static boolean ringing(AlarmDisplayActivity screen) {
        return ((AlarmPlayer) Host.field(screen, "alarmPlayer")).isRinging();
    }

    @Test
    public void badWeatherPlaysTheRainySoundAndFineWeatherTheFineSound() {
        // A rain METAR plays heal and not bleep while the alarm rings. A fine METAR plays bleep
        // and not heal.
        storeMetar("6000 RA BKN012");
        AlarmDisplayActivity rainy = ring().get();
        assertTrue(shadowOf(soundPool(rainy)).wasResourcePlayed(R.raw.heal));
        assertFalse(shadowOf(soundPool(rainy)).wasResourcePlayed(R.raw.bleep));
        assertTrue(ringing(rainy));

        storeMetar("9999 FEW040");
        AlarmDisplayActivity fine = ring().get();
        assertTrue(shadowOf(soundPool(fine)).wasResourcePlayed(R.raw.bleep));
        assertFalse(shadowOf(soundPool(fine)).wasResourcePlayed(R.raw.heal));
    }

    @Test
    public void earlyCheckWithFineWeatherSnoozesUntilTheMainAlarmAndCloses() {
        storeMetar("9999 FEW040");
        // The main alarm is set one hour ahead in local time, with a 30-minute early check. In
        // fine weather the screen finishes itself, and the next alarm must fall in (29, 30]
        // minutes, the slack covering time spent running the test.
        Calendar main = local(System.currentTimeMillis() + 60 * 60000L);
        set(WxAppPreferences.ALARM_HOUR, String.valueOf(main.get(Calendar.HOUR_OF_DAY)));
        set(WxAppPreferences.ALARM_MINUTE, String.valueOf(main.get(Calendar.MINUTE)));
        set(WxAppPreferences.BAD_WX_ALARM_EARLY, true);
        set(WxAppPreferences.BAD_WX_ALARM_EARLY_MINUTES, "30");
        ActivityController<AlarmDisplayActivity> controller = ring();
        assertTrue(controller.get().isFinishing());
        controller.pause();
        long in = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 29 * 60000L && in <= 30 * 60000L);
    }

    @Test
    public void stopThenQuitSnoozeRotationLeavingAndAReFiredAlarm() {
        storeMetar("9999 FEW040");
        ActivityController<AlarmDisplayActivity> controller = ring();
        AlarmDisplayActivity screen = controller.get();
        Button stop = screen.findViewById(R.id.alarmStopButton);
        // Stopping silences the alarm, relabels the button "Quit" and leaves nothing scheduled.
        stop.performClick();
        assertFalse(ringing(screen));
        assertEquals("Quit", stop.getText().toString());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // After a refired alarm the screen rings again and the button reads "Stop" again.
        refire(controller);
        screen = controller.get();
        assertTrue(ringing(screen));
        assertEquals("Stop", ((Button) screen.findViewById(R.id.alarmStopButton)).getText().toString());

        // Snoozing silences the alarm and schedules the next one in (4, 5] minutes.
        screen.findViewById(R.id.alarmSnoozeButton).performClick();
        assertFalse(ringing(screen));
        long in = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 4 * 60000L && in <= 5 * 60000L);

        refire(controller);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        List<android.hardware.SensorEventListener> listeners = shadowOf(sensors).getListeners();
        // The last listener registered is taken as the screen's. A third orientation value of 5
        // keeps the alarm ringing, while 170 silences it.
        android.hardware.SensorEventListener rotate = listeners.get(listeners.size() - 1);
        rotate.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[] { 0, 0, 5 }).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        assertTrue(ringing(controller.get()));
        rotate.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[] { 0, 0, 170 }).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
        assertFalse(ringing(controller.get()));

        refire(controller);
        // With one-time alarms cleared while it rings, pausing the screen schedules exactly one
        // alarm about five minutes ahead again.
        new Alarm(app).clearOneTimeAlarms();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        controller.pause();
        assertEquals(1, alarms.getScheduledAlarms().size());
        in = alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(in > 4 * 60000L && in <= 5 * 60000L);

        Button quit = controller.get().findViewById(R.id.alarmStopButton);
        // The first click stops the ringing, and the second, on the button now labelled "Quit",
        // finishes the screen.
        quit.performClick();
        quit.performClick();
        assertTrue(controller.get().isFinishing());
    }
}
