/*
 * Schedules the alarm's wake-ups through AlarmManager using two broadcast PendingIntents: a daily
 * repeating one with ALARM_ACTION and a one-time one with ALARM_SNOOZE_ACTION. Each has its own
 * request code, so either can be set or cancelled without touching the other. A daily time is
 * built from an hour and minute in a given time zone by getCalendar, which rolls to tomorrow if
 * that time has already passed, and then fires every INTERVAL_DAY. Static helpers tell callers
 * whether today's weekday is in a chosen set and how many whole minutes remain until a wall-clock
 * time.
 */
package com.landevia.wx.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Alarm  {
    
    /**
     * Distinct request codes, 1 here and 2 for the one-time intent, keep the two PendingIntents
     * separate, so cancelling one never cancels the other.
     */
    static final int ALARM_CODE = 1;
    static final String ALARM_ACTION = "com.landevia.wx.ALARM";
   
    static final int ALARM_CODE_ONE_TIME = 2;
    static final String ALARM_SNOOZE_ACTION = "com.landevia.wx.ALARM_SNOOZE";
    public PendingIntent pendingIntentOneTime;
    
    public PendingIntent pendingIntent;
    
    public AlarmManager alarmManager;

    public BroadcastReceiver alarmReceiver;

    public Alarm(Context context)  {
        // With the same request code and action, each new Alarm instance gets a matching
        // PendingIntent, so cancel and set here act on alarms that another instance scheduled.
        pendingIntent = PendingIntent.getBroadcast( context, ALARM_CODE, new Intent(ALARM_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntentOneTime = PendingIntent.getBroadcast(context, ALARM_CODE_ONE_TIME, new Intent(ALARM_SNOOZE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /** 
     * Delete all alarms.
     */
    public void clearAll() {
        alarmManager.cancel( pendingIntent ) ;
        alarmManager.cancel( pendingIntentOneTime ) ;
    }


    /**
     * The fire time is the current time plus the given minutes, so 10 means ten minutes from now.
     */
    public void addOneTimeIn(int minutes) {
        addOneTime(UtcDate.now().addMinute(minutes).getTime());
    }


    public void clearOneTimeAlarms() {
        alarmManager.cancel( pendingIntentOneTime ) ;
    }

    /**
     * fireTime is wall-clock epoch milliseconds, and RTC_WAKEUP wakes the device. Because the
     * PendingIntent is reused, a new one-time alarm replaces any pending one.
     */
    public void addOneTime(long fireTime) {
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntentOneTime);
    }
    
    /**
     * Reusing the same PendingIntent replaces any earlier daily schedule instead of adding a
     * second one.
     */
    public void addRepeating(long fireTime, long intervalMs) {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, fireTime, intervalMs, pendingIntent);
    }
    
    public void addRepeating( final int alarmHour, final int alarmMinute, final TimeZone javaTimeZone) {
        addRepeating(alarmHour, alarmMinute, 0, javaTimeZone);
    }

    /**
     * The roll to tomorrow is decided before deltaMinutes is added, so the shift applies to the
     * chosen day. For example, hour 7, minute 0 and delta -15 gives 06:45 on that day, repeating
     * daily.
     */
    public void addRepeating(final int hour, final int minute, int deltaMinutes, final TimeZone tz){
        if (L.dbg()) {
            L.dbg("addRepeating alarms: " + hour + " " + minute + " "+ deltaMinutes + " "+ tz);
        }
        Calendar c = getCalendar(hour, minute, tz);
        c.add(Calendar.MINUTE, deltaMinutes);
        
        if (L.dbg()) {
            L.dbg("Add daily repeating alarm, starting: " + DateUtils.DATE_FORMAT_SHORTDAY_24HOUR_MIN.format(c.getTime()));
        }
        long nextFireTimeMs = c.getTimeInMillis();
        long repeatingIntervalMs = AlarmManager.INTERVAL_DAY;
        addRepeating(nextFireTimeMs, repeatingIntervalMs);
    }

    /**
     * Starts from the current moment in tz and replaces only the hour and minute. If that instant
     * is already past, one day is added: at 08:30, a request for 07:00 gives tomorrow at 07:00,
     * and a request for 09:00 gives today.
     */
    private static Calendar getCalendar(final int hour, final int minute, final TimeZone tz) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(tz);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        if(c.getTime().before(new Date())){
            c.add(Calendar.DAY_OF_YEAR, 1); 
        }
        return c;
    }

    /**
     * Returns false for a null array. The days are compared with Calendar.DAY_OF_WEEK values,
     * Sunday 1 through Saturday 7, taken in tz rather than the device zone.
     */
    public static boolean isTodayAnAlarmDay(int[] alarmDays, TimeZone tz) {
        boolean isAlarmDay = false;
        if (alarmDays != null) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTimeZone(tz);
            nowCal.setTimeInMillis(UtcDate.now().getTime());
            int today = nowCal.get(Calendar.DAY_OF_WEEK);
            for (int day : alarmDays) {
                if (day == today) {
                    isAlarmDay = true;
                    break;
                }
            }
        }
        return isAlarmDay;
    }

    /**
     * Because getCalendar picks today or tomorrow, the target is always the next occurrence.
     * Milliseconds are truncated to whole minutes, so 150000 ms gives 2.
     */
    public static int minsRemainingUntil(int hour, int minute, TimeZone tz) {
        UtcDate alarmDate = UtcDate.create(getCalendar(hour, minute, tz));
        long durationMs = UtcDate.now().duration(alarmDate);
        return durationMs == 0 ? 0 : (int)(durationMs/60000L);
    }


}
