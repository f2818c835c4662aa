/*
 * Schedules a repeating wake-up alarm whose broadcast carries a watch's concept name and
 * JSON-encoded validity period, reads those extras back from a received intent, and cancels the
 * alarm. Every PendingIntent here shares one action and request code. Scheduling another watch
 * therefore replaces the extras and the alarm already set, and clearAll's intent without extras
 * still matches it.
 */
package com.landevia.wx.watch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

/*
    Broadcasts the weather watch alarm action on a periodic basis.
 */
public class WatchAlarm {
    private static final String ALARM_ACTION = "com.landevia.wx.WATCH_ALARM";
    /**
     * This request code is shared by both PendingIntent builders; if it differed in only one of
     * them, clearAll would no longer match the scheduled alarm.
     */
    static final int ALARM_CODE = 1;
    public static final String WATCH_VALIDITY_PERIOD = "WATCH_VALIDITY_PERIOD";
    public static final String WATCH_WEATHER_CONCEPT = "WATCH_WEATHER_CONCEPT";
    public AlarmManager alarmManager;
    public BroadcastReceiver alarmReceiver;

    private Context context;

    public WatchAlarm(Context context) {
        this.context = context;
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }
    
    private PendingIntent createPendingIntent(Context context, WeatherConcept weatherConcept, ValidityPeriod vp) {
        Intent intent = new Intent(ALARM_ACTION);
        intent.putExtra(WATCH_VALIDITY_PERIOD, Utl.toJson(vp));
        intent.putExtra(WATCH_WEATHER_CONCEPT, weatherConcept.name());
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but swaps in these new
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

	private PendingIntent createVanillaPendingIntent(Context context) {
        Intent intent = new Intent(ALARM_ACTION);
        // Extras play no part in PendingIntent matching, so this bare intent identifies the same
        // PendingIntent as one carrying a watch's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
	}

    // Reads the requested period from the intent's extras
    public ValidityPeriod retrieveValidityPeriod(Intent intent) {
    	return Utl.fromJson(intent.getStringExtra(WATCH_VALIDITY_PERIOD), ValidityPeriod.class);
    }

    // Reads the requested weather concept from the intent's extras
    public WeatherConcept retrieveWeatherConcept(Intent intent) {
    	// valueOf throws IllegalArgumentException for an unknown name, and NullPointerException
    	// when the extra is missing.
    	return WeatherConcept.valueOf(intent.getStringExtra(WATCH_WEATHER_CONCEPT));
    }

    public WatchAlarm(AlarmManager alarmManager, BroadcastReceiver alarmReceiver, Context context) {
        this.alarmManager = alarmManager;
        this.alarmReceiver = alarmReceiver;
        this.context = context;
    }

	public void clearAll() {
        alarmManager.cancel(createVanillaPendingIntent(context));
	}

	public void addWatchFor(long intervalMs, WeatherConcept weatherConcept, ValidityPeriod validityPeriod) {
        PendingIntent pendingIntent = createPendingIntent(context, weatherConcept, validityPeriod); 
        // The first broadcast is due immediately, then one every intervalMs; e.g. an intervalMs of
        // 900000 gives one every 15 minutes.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, UtcDate.now().getTime(), intervalMs, pendingIntent);
    }
}
