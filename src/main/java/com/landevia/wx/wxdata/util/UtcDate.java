package com.landevia.wx.wxdata.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UtcDate implements Comparable<UtcDate>, Serializable {
	private static final long serialVersionUID = 1L;

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final TimeZone NZ = TimeZone.getTimeZone("Pacific/Auckland");
	
	private static CurrentTime currentTime = new CurrentTime();

	/**
	 * SimpleDateFormat keeps parse state, so each thread gets its own instance.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER_T8 = new ThreadLocal<SimpleDateFormat>() {
	    @Override protected SimpleDateFormat initialValue() {
	    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmm ss.SSS");
	    	df.setTimeZone(UTC);
	        return df;
	    }
	};
	
	public static final String DATE_PATTERN_T8 = "yyyyMMdd HHmm ss.SSS";
	private static Pattern T8_DATE_PATTERN = Pattern.compile("\\d{8} \\d{4} \\d{2}.\\d{3}");
	
	public static UtcDate createDateSnowieFormat(String dateAsString) {
		// Checked first because SimpleDateFormat.parse can accept a string with extra trailing
		// text.
		if (!Pattern.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ", dateAsString)) {
			throw new IllegalArgumentException("The 'dateAsString' argument does not match 'yyyy-MM-ddTHH:mm:ssZ'");
		}
		// "2013-04-28T00:30:00Z" becomes "2013-04-28 00:30:00", which is then parsed as UTC.
		UtcDate issueDateTime = UtcDate.create(dateAsString.replaceAll("T", " ").replaceAll("Z", ""));
		return issueDateTime;
	}
	
	public static UtcDate create(String dateAsString) {
		return create(dateAsString, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static UtcDate create(String dateAsString, String pattern) {
		return create(dateAsString, pattern, 0);
	}
	
	/**
	 * utcOffset is in minutes and is subtracted to reach UTC. "2013-01-12 12:00:00" with 780 gives
	 * 2013-01-11 23:00 UTC.
	 */
	public static UtcDate create(String dateAsString, String pattern, int utcOffset) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(UTC);
		try {
			Calendar calendar = Calendar.getInstance(UTC);
			Date parsedDate = df.parse(dateAsString);
			calendar.setTime(parsedDate);
			calendar.add(Calendar.MINUTE, -utcOffset);
			return create(calendar);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Failed to parse date string of '" + dateAsString + "' with date format of 'yyyy-MM-dd HH:mm:ss'", e);
		}
	}
	
	public static UtcDate createMhs(String dateAsString) {
		if (!Pattern.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d", dateAsString)) {
			throw new IllegalArgumentException("The 'dateAsString' argument does not match 'yyyy/MM/dd HH:mm:ss'");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		df.setTimeZone(UTC);
		try {
			return new UtcDate(df.parse(dateAsString));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Failed to parse date string of '" + dateAsString + "' with date format of 'yyyy-MM-dd HH:mm:ss'", e);
		}
	}
	
	public static UtcDate createT8(String dateAsString) {
		Matcher matcher = T8_DATE_PATTERN.matcher(dateAsString);
		if (!matcher.matches()) {
			throw new IllegalArgumentException("The 'dateAsString' argument does not match 'yyyyMMdd HHmm ss.SSS'");
		}
		try {
			return new UtcDate(DATE_FORMATTER_T8.get().parse(dateAsString));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Failed to parse date string of '" + dateAsString + "' with date format of 'yyyyMMdd HHmm ss.SSS'", e);
		}
	}
	
	public static UtcDate createWithoutTime(String dateAsStringWithoutTime) {
		if (!Pattern.matches("\\d{4}-\\d\\d-\\d\\d", dateAsStringWithoutTime)) {
			throw new IllegalArgumentException("The 'dateAsString' argument does not match 'yyyy-MM-dd'");
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(UTC);
		try {
			return new UtcDate(df.parse(dateAsStringWithoutTime));
		} catch (ParseException e) {
			throw new IllegalArgumentException("Failed to parse date string of '" + dateAsStringWithoutTime + "' with date format of 'yyyy-MM-dd'", e);
		}
	}

	public static UtcDate create(Calendar calendar) {
		return new UtcDate(calendar.getTime());
	}
	
	@Override
	public UtcDate clone() {
		return new UtcDate(new Date(actualDate.getTime()));
	}
	
	/**
	 * Creates UTC time based on provided day of month and hour (i.e in '120413' day == 12, hour == 04:13 in Z).
	 * An hour of 24 is only allowed with minutes of 00 and means midnight of the following day.
	 */
	public static UtcDate create_ddHHmm(String dateAsString) {
		return create_ddHHmm(dateAsString, UtcDate.now());
	}
	
	/**
	 * Creates UTC time based on provided day of month and hour (i.e in '120413' day == 12, hour == 04:13 in Z).
	 * An hour of 24 is only allowed with minutes of 00 and means midnight of the following day.
	 */
	public static UtcDate create_ddHHmm(String dateAsString, UtcDate baseDate) {
		// Only six digits pass; day 00 fails the minimum check below. The maximum is 31 for every
		// month.
		if (!Pattern.matches("\\d{6}", dateAsString)) {
			throw new IllegalArgumentException("The 'dateAsString' argument does not match 'ddHHmm'");
		}
		
		Calendar now = baseDate.asCalendar();
		String day    = dateAsString.substring(0, 2);
		String hourString   = dateAsString.substring(2, 4);
		String minutesString = dateAsString.substring(4);
		
		int dayOfMonth = Integer.parseInt(day);
		if (dayOfMonth < now.getMinimum(Calendar.DAY_OF_MONTH)) {
			throw new IllegalArgumentException("Provided Day must be > 0");
		}
		if (dayOfMonth > now.getMaximum(Calendar.DAY_OF_MONTH)) {
			throw new IllegalArgumentException(String.format("Provided Day must be < %d", now.getMaximum(Calendar.DAY_OF_MONTH)));
		}
		
		int hour    = Integer.parseInt(hourString);
		int minutes = Integer.parseInt(minutesString);
		
		if (hour == 24 && minutes != 0) {
			throw new IllegalArgumentException("If using 24 as hour, minutes must be 0");
		}
		if (hour > 24) {
			throw new IllegalArgumentException(String.format("Provided Hour must be < %d", 24));
		}
		
		if (minutes > now.getMaximum(Calendar.MINUTE)) {
			throw new IllegalArgumentException(String.format("Provided Minute must be < %d", now.getMaximum(Calendar.MINUTE)));
		}
		
		// The day is matched first and midnight follows it, so 31 2400 becomes day 1 at 00:00 in
		// whichever month the 31st is taken from.
		if (hour == 24) {
			return create_ddHHmm(day + "0000", baseDate).add(Calendar.DATE, 1);
		}
		
		Calendar today = (Calendar)now.clone();
		// The clones keep baseDate's time of day, so distances below are measured from that
		// instant.
		if (today.get(Calendar.DAY_OF_MONTH) != dayOfMonth) { // The day does not match today, so work out the closest matching day
			// Work back from current day until we find a match
			Calendar backwardsDate = (Calendar)now.clone();
			// A day that is missing from a month, such as 31, is matched in the nearest month that
			// has it.
			while (backwardsDate.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
				backwardsDate.add(Calendar.DATE, -1);
			}
			// Work forwards from current date until we find a match
			Calendar forwardsDate = (Calendar)now.clone();
			while (forwardsDate.get(Calendar.DAY_OF_MONTH) != dayOfMonth) {
				forwardsDate.add(Calendar.DATE, 1);
			}
			
			// Figure out which requested day is closer to today (the past wins a tie)
			long timeBack = today.getTimeInMillis() - backwardsDate.getTimeInMillis();
			long timeForwards = forwardsDate.getTimeInMillis() - today.getTimeInMillis();
			
			Calendar ret;
			
			// Equal distances pick the past. From base 30 Jan, "010600" gives 1 Feb, two days
			// ahead rather than 29 back.
			if (timeBack > timeForwards) {
				ret = forwardsDate;
			} else {
				ret = backwardsDate;
			}
			// Set the other fields on the chosen calendar
			ret.set(ret.get(Calendar.YEAR), ret.get(Calendar.MONTH), dayOfMonth, hour, minutes, 0);
			ret.set(Calendar.MILLISECOND, 0);
			return new UtcDate(ret.getTime());
		} else {
			// We have the day, just set the other fields and return
			today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), dayOfMonth, hour, minutes, 0);
			today.set(Calendar.MILLISECOND, 0);
			return new UtcDate(today.getTime());
		}
	}
	
	public static UtcDate create(long ts) {
		return new UtcDate(new Date(ts));
	}

	public static UtcDate now() {
		Calendar now = currentTime.now();
		return new UtcDate(now.getTime());
	}
	
	public static UtcDate nowDateOnly() {
		// This mutates the calendar, which is only harmless because CurrentTime.now() always
		// returns a fresh instance.
		Calendar nowDateOnly = setToMidnight(currentTime.now());
		return new UtcDate(nowDateOnly.getTime());
	}
	
	private static Calendar setToMidnight(Calendar cal) {
	    cal.set(Calendar.HOUR_OF_DAY, 0);
	    cal.set(Calendar.MINUTE, 0);
	    cal.set(Calendar.SECOND, 0);
	    cal.set(Calendar.MILLISECOND, 0);
	    return cal;
	}
	
	public static void freezeTime(String dateFormat) {
		UtcDate time = create(dateFormat);
		freezeTime(time.asCalendar());
	}
	
	public static void freezeTime(long timestamp) {
		UtcDate time = create(timestamp);
		freezeTime(time.asCalendar());
	}

	/**
	 * Until thawTime() runs, every now(), nowDateOnly() and create_ddHHmm(String) sees this
	 * instant. The calendar is stored as given.
	 */
	public static void freezeTime(Calendar calendar) {
		currentTime = new CurrentTime(calendar);
	}
	
	public static void thawTime() {
		currentTime = new CurrentTime();
	}
	
	/**
	 * Supplies the current UTC time, or a copy of a frozen time if one was set.
	 */
	private static class CurrentTime {
		private Calendar calendarOverride;
		
		public CurrentTime() {}
		
		public CurrentTime(Calendar calendarOverride) {
			this.calendarOverride = calendarOverride;
		}
		
		public Calendar now() {
			// A frozen calendar is cloned, so callers that mutate the result cannot move the
			// frozen time.
			return (Calendar)(calendarOverride == null ? Calendar.getInstance(UTC) : calendarOverride.clone());
		}
	}
	
	/**
	 * This is never reassigned. add, floorHour and the other methods that change time return new
	 * instances.
	 */
	private final Date actualDate;

	private UtcDate(Date date) {
		this.actualDate = date;
	}

	public long getTime() {
		return actualDate.getTime();
	}

	public UtcDate add(int calendarField, int amount) {
		Calendar cal = Calendar.getInstance(UTC);
		cal.setTime(actualDate);
		cal.add(calendarField, amount);
		return new UtcDate(cal.getTime());
	}

	public UtcDate addHour(int amount) {
		return add(Calendar.HOUR, amount);
	}

	public UtcDate addMinute(int amount) {
		return add(Calendar.MINUTE, amount);
	}

	public UtcDate startOfDay() {
		// Formatting and reparsing in UTC drops the time, giving 00:00:00.000 UTC of the same day.
		return createWithoutTime(format("yyyy-MM-dd"));
	}

	/**
	 * Returns the same day as this UtcDate, at the end of the day,
	 * i.e. 23:59:59.999
	 */
	public UtcDate endOfDay() {
		Calendar calendar = asCalendar();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return create(calendar);
	}

	/**
	 * Returns UTC date that has been floored to the nearest hour, e.g.
	 * 2013-01-12 06:56:00.000 becomes 2013-01-12 06:00:00.000
	 */
	public UtcDate floorHour() {
		Calendar calendar = asCalendar();
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return create(calendar);
	}

	/**
	 * This is a strict comparison, so equal instants return false.
	 */
	public boolean before(UtcDate other) {
		return actualDate.before(other.actualDate);
	}

	public boolean after(UtcDate other) {
		return actualDate.after(other.actualDate);
	}
	
	/**
	 * Both sides are truncated to the hour, so two times within the same hour return false.
	 */
	public boolean beforeCompareDateAndHoursOnly(UtcDate other) {
		Calendar cal = Calendar.getInstance(UTC);
		cal.setTime(actualDate);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date lhs = cal.getTime();
		cal.setTime(other.actualDate);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date rhs = cal.getTime();
		return lhs.before(rhs);
	}


	public boolean beforeCompareDateHoursAndMinsOnly(UtcDate other) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(actualDate);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date lhs = cal.getTime();
		cal.setTime(other.actualDate);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date rhs = cal.getTime();
		return lhs.before(rhs);
	}
	
	/**
	 * Return difference in milliseconds
	 */
	public long duration(UtcDate to) {
		// The result is positive when `to` is later than this date.
		return to.actualDate.getTime() - actualDate.getTime();
	}

	public String format(String datePattern) {
		return format(datePattern, UTC);
	}

	public String formatNZ(String datePattern) {
		return format(datePattern, NZ);
	}

	public String format(String datePattern, TimeZone tz) {
		SimpleDateFormat df = new SimpleDateFormat(datePattern);
		df.setTimeZone(tz);
		return df.format(actualDate);
	}

	/**
	 * This changes the time zone of the caller's formatter.
	 */
	public String format(SimpleDateFormat format, TimeZone tz) {
		format.setTimeZone(tz);
		return format.format(actualDate);
	}

	/**
	 * The date and time in format 'yyyyMMdd HHmm ss.SSS' and in UTC timezone
	 * e.g. 20130428 0030 00.000
	 */
	public String formatT8() {
		return format(DATE_PATTERN_T8);
	}
	
	/**
	 * The date and time in zulu format 'ddHHmm', e.g. 240249.
	 * If day is one digit we still produce two digits (for day) e.g. 030553 (for 3rd of the month, hours 05, minutes 53).
	 */
	public String formatddHHmm() {
		return format("ddHHmm");
	}

	/**
	 * The date and time in zulu format 'ddHH', e.g. 0324 or 2302.
	 * @param midnightAs24 - should we return midnight as hour 24 of the previous day or as hour 00
	 */	
	public String formatddHH(boolean midnightAs24) {
		if (!midnightAs24) {
			return format("ddHH");
		} else {
			Calendar dateAsCalendar = asCalendar();
			if (dateAsCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
				// Pattern k numbers hours 1-24, so hour 0 prints as 24. Stepping back a day makes
				// 28th 00:00 print as "2724".
				dateAsCalendar.add(Calendar.DATE, -1);
			}
			return UtcDate.create(dateAsCalendar).format("ddkk");
		}
	}
	
	
	/**
	 * The time in zulu format 'HHmm', e.g. 2400 or 2302.
	 * @param midnightAs2400 - should we return midnight as 2400 or 0000 
	 */
	public String formatHHmm(boolean midnightAs2400) {
		if (!midnightAs2400) {
			return format("HHmm");
		} else {
			Calendar dateAsCalendar = asCalendar();
			if (dateAsCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
				dateAsCalendar.add(Calendar.DATE, -1);
			}
			// Any time in hour 0 prints as 24xx, e.g. 00:30 gives "2430". The day shift does not
			// affect this output.
			return UtcDate.create(dateAsCalendar).format("kkmm");
		}
	}

	
	public Calendar asCalendar() {
		Calendar cal = Calendar.getInstance(UTC);
		cal.setTime(actualDate);
		return cal;
	}

	@Override
	public int compareTo(UtcDate o) {
		return actualDate.compareTo(o.actualDate);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and the hash are based only on the instant.
		return (obj instanceof UtcDate) && actualDate.equals(((UtcDate)obj).actualDate);
	}

	@Override
	public int hashCode() {
		return actualDate.hashCode();
	}

	@Override
	public String toString() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z");
		df.setTimeZone(UTC);
		return String.format("UtcDate [actualDate=%s]", df.format(actualDate));
	}

	public static UtcDate empty() {
		// This is the epoch instant, 1970-01-01 00:00:00 UTC.
		return create(0L);
	}

	public String formatDuration() {
		// The value is positive for past dates and negative for future ones. 45 seconds ago gives
		// "45 sec", and three hours ago gives "3 hours".
		long duration = this.duration(now());
		float answer = duration / 1000f;
		if (Math.abs(answer) < 60) {
			return Math.round(answer) + " sec";
		}
		answer = duration / 60000f;
		if (Math.abs(answer) < 60) {
			return Math.round(answer) + " min";
		}
		answer = duration / 3600000f;
		if (Math.abs(answer) < 2) {
			return Math.round(answer) + " hour";
		}
		if (Math.abs(answer) < 24) {
			return Math.round(answer) + " hours";
		}
		answer = duration / 86400000f;
		if (Math.abs(answer) < 2) {
			return Math.round(answer) + " day";
		}
		return Math.round(answer) + " days";
	}

	
}
