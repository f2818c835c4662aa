/*
 * Static helpers that format epoch-millisecond timestamps in a chosen time zone and read local
 * clock fields from them. Times of day are handled as HHMM integers, e.g. 7:05 as 705, and
 * getTimeOfDayAsTimestamp turns one into the next matching instant after a reference time. The
 * public SimpleDateFormat fields are shared mutable objects: format re-zones whichever one it is
 * given, while shortFormat and dayOfWeek build their own.
 */
package com.landevia.wx.wxdata.util;

import com.landevia.wx.wxdata.weather.BasicTimeSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateUtils {
    public static final TimeZone TZ_NZ = TimeZone.getTimeZone("Pacific/Auckland");
    public static TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");
    /**
     * Only this formatter gets a fixed zone, UTC, in the static block, and the others stay in the
     * default zone until format sets one.
     */
    public static SimpleDateFormat DATE_FORMAT_UTC = new SimpleDateFormat("yyyyMMdd HHmm");
    public static SimpleDateFormat DATE_FORMAT_dHH = new SimpleDateFormat("dHH");
    public static SimpleDateFormat DATE_FORMAT_dHHmm = new SimpleDateFormat("d HH:mm");
    public static SimpleDateFormat DATE_FORMAT_24HHmm = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat DATE_FORMAT_hmm_AMPM = new SimpleDateFormat("h:mm a");
    public static SimpleDateFormat DATE_FORMAT_SHORTDAY = new SimpleDateFormat("EEE");
    public static SimpleDateFormat DATE_FORMAT_SHORTDAY_24HOUR_MIN = new SimpleDateFormat("EEE HH:mm");
    public static SimpleDateFormat DATE_FORMAT_SHORTDAY_12HOUR_MIN = new SimpleDateFormat("EEE h:mm aa");
    public static SimpleDateFormat DATE_FORMAT_HOUR = new SimpleDateFormat("HH");
    public static SimpleDateFormat DATE_FORMAT_SHORTDAY_hmm_AMPM = new SimpleDateFormat("EEE h:mm a");
    public static SimpleDateFormat DATE_FORMAT_DAY_DOM = new SimpleDateFormat("EEEE d");
    public static SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat("EEEE");
    public static SimpleDateFormat DATE_FORMAT_SHORTDAY_DOM = new SimpleDateFormat("EEE d");
    static {
        DATE_FORMAT_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String format(long timestamp, TimeZone timezone, DateFormat df) {

        // Changes the passed formatter's zone permanently, so a shared DATE_FORMAT field keeps the
        // last zone any caller used.
        df.setTimeZone(timezone);

        // The Calendar only yields the instant, and the formatter's zone alone decides the printed
        // fields.
        Calendar c=Calendar.getInstance();
        c.setTimeZone(timezone);
        c.setTimeInMillis(timestamp);

        return df.format(c.getTime());
    }



    public static String shortFormatUTC(long timestamp) {
        // Uses the shared UTC formatter, e.g. timestamp 0 gives 19700101 0000.
        Calendar c=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(timestamp);

        return DATE_FORMAT_UTC.format(c.getTime());
    }

    public static String shortFormat(long timestamp, TimeZone timezone) {
        SimpleDateFormat d=new SimpleDateFormat("yyyyMMdd HHmm");
        d.setTimeZone(timezone);

        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.setTimeZone(timezone);

        return d.format(c.getTime());
    }

    public static String dayOfWeek(long timestamp, TimeZone timezone) {
        SimpleDateFormat d=new SimpleDateFormat("EEE");
        d.setTimeZone(timezone);


        Calendar c=Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        c.setTimeZone(timezone);

        return d.format(c.getTime());
    }

    /**
     * Reads the hour in the calendar's own zone and leaves the calendar set to date.
     */
    public static int getHourOfDay(Calendar calendar, long date) {
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getField(Calendar calendar, int field, long date) {
        calendar.setTimeInMillis(date);
        return calendar.get(field);
    }

    public static int getTimeOfDay(long date, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String formatddHHmm(long ts, TimeZone tz) {
        UtcDate d=UtcDate.create(ts);
        return d.format(DATE_FORMAT_dHHmm, tz);
    }
    public static String formatddHHmm(UtcDate d, TimeZone tz) {
        return d.format(DATE_FORMAT_dHHmm, tz);
    }

    public static String formatddHH(long ts, TimeZone tz) {
        return UtcDate.create(ts).format("ddHH", tz);
    }

    public static long getTimeOfDayAsTimestamp(long referenceDate, int timeOfDay, TimeZone timezone) {

        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(referenceDate);
        // Zeroing seconds and milliseconds puts the result on the exact minute before it is
        // compared.
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);

        int hour = BasicTimeSet.getHourOfDay(timeOfDay);
        calendar.set(Calendar.HOUR_OF_DAY, hour);

        int minute = BasicTimeSet.getMinuteOfHour(timeOfDay);
        calendar.set(Calendar.MINUTE, minute);

        long result=calendar.getTimeInMillis();
        // An equal time counts as past. With a reference of 14:30 local, 09:00 and 14:30 both move
        // to the next day, while 18:00 stays today.
        if (result<=referenceDate)
            result=addDay(result,timezone);

        return result;
    }

    public static int getTimeOfDayNNNN(long date, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // E.g. 23:59 gives 2359 and 00:05 gives 5.
        return hour*100+minute;
    }

    public static long addDay(long date, TimeZone timezone) {
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTimeInMillis(date);
        // Adding in the zone keeps the local clock time across a daylight-saving change, so the
        // gap may be 23 or 25 hours.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        return calendar.getTimeInMillis();
    }
}
