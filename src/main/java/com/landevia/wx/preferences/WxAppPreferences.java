/*
 * Typed access to the app's default SharedPreferences: alarm time, days, sounds, volume and
 * early-check settings, display units, first-run and version markers, the JSON-serialised
 * WxLocation and a weather watch. Most values are read fresh on each call, many from strings
 * parsed to ints, and every write commits immediately. The alarm methods combine these settings
 * with the stored location's time zone to schedule, clear or classify alarms through Alarm, so a
 * location must be saved before they are called.
 */
package com.landevia.wx.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landevia.wx.R;
import com.landevia.wx.alarm.Alarm;
import com.landevia.wx.watch.EqualOrBetterWeatherWatch;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.Utl;

import java.util.Calendar;

public class WxAppPreferences
{
    private Alarm alarm;
    private SharedPreferences sharedPreferences;

    private static final String GEONAMES_LOCATION = "wxLocation";

    public static final String APPLICATION_VERSION = "applicationVersion";
    public static final String FIRST_RUN = "firstRun";
    public static final String USE_ALARM = "useAlarm";
    public static final String ALARM_HOUR = "alarmHour";
    public static final String ALARM_MINUTE = "alarmMinute";
    public static final String TEMPERATURE_UNIT = "temperatureUnits";
    public static final String WIND_UNIT = "windUnit";
    public static final String BAD_WX_ALARM_EARLY = "badWxAlarmEarly";
    public static final String BAD_WX_ALARM_EARLY_MINUTES = "badWxAlarmEarlyMinutes";
    public static final String ALARM_SOUND_ID = "ALARM_SOUND_ID";
    public static final String ALARM_SOUND_ID_RAINY = "ALARM_SOUND_ID_RAINY";


    public static String ALARM_SNOOZE_MINUTES = "alarmSnoozeMinutes";
    public static final String ALARM_DAYS = "alarmDays";
    public static final String ALARM_VOLUME = "ALARM_VOLUME";
    private Unit temperatureUnit;
    private Unit windUnit;

    public static final String SHOW_EXTENDED_FORECAST_WIND = "showExtendedForecastWinds";

    public WxAppPreferences(Context c)
    {
        alarm = new Alarm(c);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(c);
    }

    public final static String[] DAY_OF_WEEK_NAMES =
    {
            "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"
    };

    /**
     * Parallel to DAY_OF_WEEK_NAMES by index: each entry is the Calendar constant for the same day
     * as a string, matching how alarm days are stored.
     */
    public final static String[] DAY_OF_WEEK_IDS =
    {
            String.valueOf(Calendar.MONDAY),
            String.valueOf(Calendar.TUESDAY),
            String.valueOf(Calendar.WEDNESDAY),
            String.valueOf(Calendar.THURSDAY),
            String.valueOf(Calendar.FRIDAY),
            String.valueOf(Calendar.SATURDAY),
            String.valueOf(Calendar.SUNDAY)
    };

    /**
     * Parses the stored ", "-separated list of Calendar day numbers, so "2, 3" gives {2, 3}; with
     * nothing stored the array is empty, and a non-numeric entry makes Integer.valueOf throw.
     */
    public int[] getAlarmDays()
    {
        String dayString = sharedPreferences.getString(ALARM_DAYS, "");
        if(dayString.length() > 0)
        {
            String[] days = dayString.split(", ");

            int[] ids = new int[days.length];
            for(int i =0; i < days.length; i++)
            {
                ids[i] = Integer.valueOf(days[i]);
            }
            return ids;
        }
        else
        {
            return new int[0];
        }
    }

    public String getAlarmDayNames()
    {
        // Unlike getAlarmDays, an absent value defaults to all seven Calendar day numbers, so it
        // reads as every day; an explicitly stored empty string yields "not set".
        String dayString = sharedPreferences.getString(ALARM_DAYS, "1, 2, 3, 4, 5, 6, 7");
        StringBuffer sb = new StringBuffer();
        if(dayString.length() > 0)
        {
            String[] days = dayString.split(", ");

            for(int i =0; i < days.length; i++)
            {
                // Example: "2, 3" gives "Mon,Tue"; an id with no match adds an empty name but
                // still gets its comma.
                sb.append(getDayOfWeekName(days[i]));

                if(i < days.length - 1)
                {
                    sb.append(",");
                }
            }
        }

        if(sb.length() == 0)
        {
            sb.append("not set");
        }

        return sb.toString();
    }

    /**
     * Linear search of DAY_OF_WEEK_IDS that returns the name at the same index, or "" for an
     * unknown id.
     */
    private String getDayOfWeekName(String id)
    {
        for(int i = 0 ; i < DAY_OF_WEEK_IDS.length; i++)
        {
            if(DAY_OF_WEEK_IDS[i].equals(id))
            {
                return DAY_OF_WEEK_NAMES[i];
            }
        }

        return "";
    }

    public int getAlarmHour()
    {
        // Hour and minute are stored as strings and parsed on each call; absent means 0, and
        // non-numeric text throws.
        String value = sharedPreferences.getString(ALARM_HOUR, "0");
        return Integer.valueOf(value);
    }

    public int getAlarmMinute()
    {
        String value = sharedPreferences.getString(ALARM_MINUTE, "0");
        return Integer.valueOf(value);
    }

    public boolean isUseAlarm()
    {
        return sharedPreferences.getBoolean(USE_ALARM, false);
    }

    public boolean isShowExtendedForecastWind()
    {
        return sharedPreferences.getBoolean(SHOW_EXTENDED_FORECAST_WIND, false);
    }

    public boolean isTodayAnAlarmDay()
    {
        // Needs a saved location, because getWxLocation returns null when none is stored and the
        // time zone is taken from it.
        return Alarm.isTodayAnAlarmDay(getAlarmDays(), getWxLocation().getJavaTimeZone());
    }

    public void saveWxLocation(WxLocation wxLocation)
    {
        save(GEONAMES_LOCATION, Utl.toJson(wxLocation));
    }

    private void save(String key, String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public WxLocation getWxLocation()
    {
        String locationString = sharedPreferences.getString(GEONAMES_LOCATION, null);

        // Returns null when nothing has been saved, so callers must check before dereferencing.
        return (locationString != null ? Utl.fromJson(locationString, WxLocation.class) : null);
    }

    /**
     * Lazy getter, reads once then caches the units.
     */
    public Unit getTemperatureUnit()
    {
        if(temperatureUnit == null)
        {
            // Unit.valueOf throws if the stored name is not a Unit constant; once cached, later
            // preference changes are not seen by this instance.
            String name = sharedPreferences.getString(TEMPERATURE_UNIT, Unit.C.name());
            temperatureUnit = Unit.valueOf(name);
        }
        return temperatureUnit;
    }

    /**
     * Lazy getter, reads once only then caches the units.
     */
    public Unit getWindUnit()
    {
        if(windUnit == null)
        {
            String name = sharedPreferences.getString(WIND_UNIT, Unit.KMH.name());
            windUnit = Unit.valueOf(name);
        }
        return windUnit;
    }

    public boolean isFirstRun()
    {
        return sharedPreferences.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST_RUN, firstRun);
        editor.commit();
    }

    /**
     * First run always returns false;
     */

    public boolean isAppUpdate(int version)
    {
        // -1 marks that no version was ever saved. Example: stored 5 with version 6 gives true;
        // stored 6 with version 6, or nothing stored, gives false.
        int oldVersion = sharedPreferences.getInt(APPLICATION_VERSION, -1);
        if(oldVersion == -1)
        {
            return false;
        }
        else
        {
            return (oldVersion < version);
        }
    }

    public void saveVersion(int version)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APPLICATION_VERSION, version);
        editor.commit();
    }

    public void updateAlarms()
    {
        if(L.dbg())
        {
            L.dbg("Update alarms.");
        }
        // On devices without the alarm clock feature, nothing is cleared or scheduled.
        if(AppState.hasFeatureAlarmClock())
        {
            // Clearing first means a disabled alarm ends with nothing re-added here, and a changed
            // time replaces the previous schedule instead of adding to it.
            alarm.clearAll();
            if(isUseAlarm())
            {
                if(isBadWxAlarmEarly())
                {
                    // The early-minutes value is passed negated, as an offset before the set hour
                    // and minute.
                    alarm.addRepeating(getAlarmHour(), getAlarmMinute(), -getBadWxAlarmEarlyMinutes(), getWxLocation().getJavaTimeZone());
                }
                else
                {
                    alarm.addRepeating(getAlarmHour(), getAlarmMinute(), getWxLocation().getJavaTimeZone());
                }
            }
        }
    }

    public int getAlarmSoundId()
    {
        return Integer.valueOf(getAlarmSoundIdStr());
    }

    /**
     * Sound ids are kept as strings of raw resource ids and default to the bleep sound here and
     * the heal sound for rainy mornings.
     */
    public String getAlarmSoundIdStr()
    {
        return sharedPreferences.getString(ALARM_SOUND_ID, String.valueOf(R.raw.bleep));
    }

    public int getAlarmSoundIdRainy()
    {
        return Integer.valueOf(getAlarmSoundIdRainyStr());
    }

    public String getAlarmSoundIdRainyStr()
    {
        return sharedPreferences.getString(ALARM_SOUND_ID_RAINY, String.valueOf(R.raw.heal));
    }

    public int getBadWxAlarmEarlyMinutes()
    {
        String value = sharedPreferences.getString(BAD_WX_ALARM_EARLY_MINUTES, "0");
        return Integer.valueOf(value);
    }

    public boolean isBadWxAlarmEarly()
    {
        return sharedPreferences.getBoolean(BAD_WX_ALARM_EARLY, false);
    }

    /**
     * True when the early bad-weather check is on with a positive offset and at least that many
     * minutes remain before the main alarm. Example: 30 minutes remaining with a 30-minute offset
     * gives 30 - 30 = 0, so it is early; 10 remaining gives -20, so it is not.
     */
    public boolean isThisAlarmAnEarlyCheck()
    {
        boolean early = false;
        if(isBadWxAlarmEarly() && getBadWxAlarmEarlyMinutes() > 0)
        {
            int minsRemaining = Alarm.minsRemainingUntil(getAlarmHour(), getAlarmMinute(), getWxLocation().getJavaTimeZone());

            if(L.dbg())
            {
                L.dbg(minsRemaining + " Minutes remaining until alarm.");
            }

            early = ((minsRemaining - getBadWxAlarmEarlyMinutes()) >= 0);
        }

        return early;
    }

    public void snoozeUntilMainAlarm()
    {
        // Schedules a single alarm the early-minutes offset from now, which falls on the main
        // alarm time when called at the early check.
        alarm.addOneTimeIn(getBadWxAlarmEarlyMinutes());
    }

    public float getAlarmVolumeNormalized()
    {
        // Stored as an int percentage with a default of 100; for example, 50 gives 0.5.
        return (float)(sharedPreferences.getInt(ALARM_VOLUME, 100)/100.0);
    }

    public int getAlarmSnoozeMinutes()
    {
        return Integer.valueOf(sharedPreferences.getString(ALARM_SNOOZE_MINUTES, "5"));
    }

    public void removeWatch()
    {
        // Stores an empty string instead of removing the key, so get returns "" afterwards just as
        // it does when nothing was ever set.
        save(SIMPLE_WATCH, "");
    }

    public static final String SIMPLE_WATCH = "SIMPLE_WATCH";

    public void setWatch(EqualOrBetterWeatherWatch watch)
    {
        save(SIMPLE_WATCH, Utl.toJson(watch));
    }

    public EqualOrBetterWeatherWatch getWatch()
    {
        String json = get(SIMPLE_WATCH);
        // When the watch is absent or removed, the empty string is what is passed to Utl.fromJson.
        return Utl.fromJson(json, EqualOrBetterWeatherWatch.class);
    }

    public String get(String key)
    {
        return get(key, "");
    }

    public String get(String key, String def)
    {
        return sharedPreferences.getString(key, def);
    }
}
