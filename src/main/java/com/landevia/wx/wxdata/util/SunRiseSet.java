/*
 * Holds one static instance with today's local sunrise and sunset, each as an HHMM integer clamped
 * so rise is no earlier than 0200 and set no later than 2200. initialize fills it from
 * Astronomical or from fixed times, and it must run before any static query, since each one reads
 * instance. Night tests compare local clock times with these bounds, isDark lets the polar
 * descriptors override them, and the period-name helpers label forecast periods.
 */
package com.landevia.wx.wxdata.util;

import com.landevia.wx.wxdata.weather.BasicTimeSet;
import com.landevia.wx.wxdata.weather.TimeSet;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.util.Calendar;
import java.util.TimeZone;

public class SunRiseSet {
    public static SunRiseSet instance;
    private Long riseTimestamp;
    private Long setTimestamp;
    public String desc;
    private int riseTimeOfDay;
    private int setTimeOfDay;

    protected SunRiseSet(UtcDate now, TimeZone tz, long lat, long lon,int elevationMetres) {
        // The zone offset at now, in minutes, is passed to Astronomical with the local date, e.g.
        // UTC+12 gives 720.
        int minutesOffset = tz.getOffset(now.getTime())/60000;

        Calendar c = now.asCalendar();
        c.setTimeZone(tz);


        // Calendar months are zero-based, hence the +1.
        Astronomical.RiseSet r = Astronomical.newSunRiseSet(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), minutesOffset, lat, lon, elevationMetres);
        desc=r.qDesc;
        // A missing rise, or one before 0200 such as 01:30 (130), falls back to 200 and leaves
        // riseTimestamp null.
        if (r.oRise!=null && (r.oRise.hour * 100 + r.oRise.minute)>=200) {
            riseTimestamp = getTimestamp(tz, r.oRise.day, r.oRise.hour, r.oRise.minute);
            riseTimeOfDay = r.oRise.hour * 100 + r.oRise.minute;
        } else {
            riseTimeOfDay=200;
        }
        // Likewise, a missing set or one after 2200 gives 2200 and leaves setTimestamp null.
        if (r.oSet!=null && (r.oSet.hour * 100 + r.oSet.minute)<=2200) {
            setTimestamp = getTimestamp(tz, r.oSet.day, r.oSet.hour, r.oSet.minute);
            setTimeOfDay = r.oSet.hour * 100 + r.oSet.minute;
        } else {
            setTimeOfDay=2200;
        }

    }

    /**
     * Starts from the current time in tz and replaces day of year, hour and minute, so year,
     * seconds and milliseconds are those of now.
     */
    private long getTimestamp(TimeZone tz, int day, int hourOfDay, int minute) {
        Calendar c=Calendar.getInstance();
        c.setTimeZone(tz);
        c.set(Calendar.DAY_OF_YEAR,day);
        c.set(Calendar.HOUR_OF_DAY,hourOfDay);
        c.set(Calendar.MINUTE,minute);
        return c.getTimeInMillis();
    }

    /**
     * Fixed times leave both timestamps and desc null, so neither polar case applies.
     */
    protected SunRiseSet(int riseTimeOfDay, int setTimeOfDay) {
        this.riseTimeOfDay=riseTimeOfDay;
        this.setTimeOfDay=setTimeOfDay;
    }

    public static void initialize(TimeZone tz, long lat, long lon, int elevationMetres) {
        instance=new SunRiseSet(UtcDate.now(),tz,lat,lon, elevationMetres);
    }

    public static void initialize(TimeZone tz, double lat, double lon, int elevationMetres) {
        // Rounds the coordinates to whole degrees, e.g. -36.85 becomes -37, then builds the
        // instance the same way as the long overload.
        instance=new SunRiseSet(UtcDate.now(),tz,Math.round(lat),Math.round(lon), elevationMetres);
    }

    public static void initialize(int riseTimeOfDay, int setTimeOfDay) {
        instance=new SunRiseSet(riseTimeOfDay,setTimeOfDay);
    }

    public static boolean isLocalNightime(ValidityPeriod period, TimeZone tz) {
        Calendar c=Calendar.getInstance(tz);
        c.setTimeInMillis(period.getValidFrom());

        int fromTod = c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
        // Local days counted from the epoch, so 31 December to 1 January is one day apart.
        long fromDay = (period.getValidFrom() + tz.getOffset(period.getValidFrom())) / 86400000L;
        c.setTimeInMillis(period.getValidToex());
        int toTod = c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
        long toDay = (period.getValidToex() + tz.getOffset(period.getValidToex())) / 86400000L;

        // A period is night if it spans one local midnight, starting at or after set and ending at
        // or before rise. It is also night if it stays within one day and either starts at or
        // after set or ends at or before rise. E.g. with set 1900 and rise 0630, 20:00 to 06:00
        // next day is night, while 12:00 to 18:00 is not.
        return toDay-fromDay==1 && fromTod>=instance.setTimeOfDay && toTod<=instance.riseTimeOfDay ||
               fromDay==toDay && (fromTod>=instance.setTimeOfDay || toTod<=instance.riseTimeOfDay);
    }

    public static boolean isLocalNightime(long timestamp, TimeZone tz) {
        Calendar c=Calendar.getInstance(tz);
        c.setTimeInMillis(timestamp);

        int tod = c.get(Calendar.HOUR_OF_DAY)*100+c.get(Calendar.MINUTE);
        // Both bounds are inclusive, so with rise 0630 the time 06:30 itself counts as night.
        return  tod>=instance.setTimeOfDay || tod<=instance.riseTimeOfDay;
    }

    public static String getPeriodName_EveAmPm(ValidityPeriod period, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        return getPeriodName_EveAmPm(period, tz, c);
    }

    private static String getPeriodName_EveAmPm(ValidityPeriod period, TimeZone tz, Calendar c) {
        // Takes AM or PM from the period start, read in tz because c was made for that zone.
        int amPm = DateUtils.getField(c, Calendar.AM_PM, period.getValidFrom());

        if (isLocalNightime(period, tz)) {
            return amPm == Calendar.AM ? " Mrn" : " Eve";
        }

        // Daytime periods get AM or PM only when crosses12or24 is false, and otherwise the suffix
        // is empty. Each suffix starts with a space so it can be appended to a day name.
        return !period.crosses12or24(tz) ? (amPm == Calendar.AM ? " AM" : " PM") : "";
    }

    public static String getPeriodName_Day_AmPm(ValidityPeriod period, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        // The name comes from the start day, e.g. a night period starting Tuesday 20:00 gives Tue
        // Eve.
        int fromDay = DateUtils.getField(c, Calendar.DAY_OF_WEEK, period.getValidFrom());
        String result = "";
        switch (fromDay) {
            case Calendar.SUNDAY:    result="Sun"; break;
            case Calendar.MONDAY:    result="Mon"; break;
            case Calendar.TUESDAY:   result="Tue"; break;
            case Calendar.WEDNESDAY: result="Wed"; break;
            case Calendar.THURSDAY:  result="Thu"; break;
            case Calendar.FRIDAY:    result="Fri"; break;
            case Calendar.SATURDAY:  result="Sat"; break;
        }
        result += getPeriodName_EveAmPm(period, tz, c);
        return result;
    }

    public static TimeSet dawnDuskTimeSet() {
        return new BasicTimeSet(instance.riseTimeOfDay, instance.setTimeOfDay);
    }
    public static TimeSet dawnNoonDuskTimeSet() {
        return new BasicTimeSet(instance.riseTimeOfDay, 1200, instance.setTimeOfDay);
    }

    public static int getRiseTimeOfDay() {
        return instance.riseTimeOfDay;
    }

    public static Long getRiseTimestamp() {
        return instance.riseTimestamp;
    }

    public static int getSetTimeOfDay() {
        return instance.setTimeOfDay;
    }

    public static Long getSetTimestamp() {
        return instance.setTimestamp;
    }

    public boolean isPolarNight() {
        return "BB".equals(desc);
    }

    public boolean isPolarDay() {
        return "AA".equals(desc);
    }

    public static boolean isDark(ValidityPeriod period, TimeZone tz) {
        // Polar night is always dark and polar day never is; otherwise the clock-based night test
        // decides.
        return instance.isPolarNight() ? true : instance.isPolarDay() ? false : isLocalNightime(period,tz);
    }

    public static boolean isDark(long timestamp, TimeZone tz) {
        return instance.isPolarNight() ? true : instance.isPolarDay() ? false : isLocalNightime(timestamp,tz);
    }

}
