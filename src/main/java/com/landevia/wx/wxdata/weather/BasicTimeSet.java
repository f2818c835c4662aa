/*
 * Keeps a set of distinct times of day, each encoded as hour × 100 + minute (e.g. 1330 for 13:30),
 * and finds the next one after a given time, wrapping to the earliest. Each value is checked
 * through getHourOfDay and getMinuteOfHour when added. The list is sorted lazily by sortTimes
 * before any read that depends on order, including equals, hashCode and toString.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

/**
 * A TimesOfDay can simply have a list of times.
 */
@SuppressWarnings("boxing") 
public class BasicTimeSet implements TimeSet
{
    /**
     * Every full hour from 0 to 2300.
     */
    public static final TimeSet HOURLY = new BasicTimeSet(0, 100, 200, 300, 400, 500, 600, 700, 800,
                                                          900, 1000, 1100, 1200, 1300, 1400, 1500,
                                                          1600, 1700, 1800, 1900, 2000, 2100, 2200,
                                                         2300);
	
	private final ArrayList<Integer> timesOfDay = new ArrayList<Integer>();
	/**
	 * Cleared on each add and set by sortTimes, so the list is sorted at most once per change.
	 */
	private boolean sorted = false;

	public BasicTimeSet(int...timesOfDay)
	{
		for (int timeOfDay : timesOfDay)
		{
			add(timeOfDay);
		}
	}

	private void add(int timeOfDay)
	{
		// Duplicates are dropped before validation, so repeating a time is silently ignored.
		if (!this.timesOfDay.contains(timeOfDay))
		{
			checkTimeValid(timeOfDay);
			this.timesOfDay.add(timeOfDay);
			sorted = false;
		}
	}

	/**
	 * Returns the first stored time strictly later than timeOfDay, otherwise wraps to the
	 * earliest: with 600, 1200 and 1800, an input of 1200 gives 1800 and 1800 gives 600. An empty
	 * set throws IndexOutOfBoundsException at get(0).
	 */
	@Override
	public int getTimeOfDayAfter(int timeOfDay)
	{
		checkTimeValid(timeOfDay);

		sortTimes();

		for (int t : timesOfDay)
		{
			if (t > timeOfDay)
			{
				return t;
			}
		}
		return timesOfDay.get(0);
	}

	@Override
	public long getTimeStampAfter(int timeOfDay, long timestamp, TimeZone tz)
	{
		return DateUtils.getTimeOfDayAsTimestamp(timestamp, getTimeOfDayAfter(timeOfDay), tz);
	}

	private void sortTimes()
	{
		if (!sorted)
		{
			Collections.sort(this.timesOfDay);
			sorted = true;
		}
	}

	private void checkTimeValid(int timeOfDay)
	{
		// Both getters throw IllegalArgumentException on bad input: 2400 fails on hour 24, 1375 on
		// minute 75, and -5 on minute -5 because Java's % keeps the sign.
		getHourOfDay(timeOfDay);
		getMinuteOfHour(timeOfDay);
	}

    protected ArrayList<Integer> getTimeList()
    {
        sortTimes();
        // Returns a shallow copy, so callers cannot reorder or change this set's own list.
        return (ArrayList<Integer>)timesOfDay.clone();
    }
    
    public static int getHourOfDay(int timeOfDay)
    {
        int result = timeOfDay / 100;

        if (result < 0 || result > 23)
        {
            throw new IllegalArgumentException("Hour of day must be between 0 and 23, got hour "
                    + result + " from timeOfDay: " + timeOfDay);
        } else
        {
            return result;
        }
    }

    public static int getMinuteOfHour(int timeOfDay)
    {
        int result = timeOfDay % 100;

        if (result < 0 || result > 59)
        {
            throw new IllegalArgumentException("Minute of hour must be between 0 and 59, got minute "
                    + result + " from timeOfDay: " + timeOfDay);
        } else
        {
            return result;
        }
    }
    
    private String getDescription()
    {
        sortTimes();
        final String result;
        final StringBuilder sb = new StringBuilder();
        sb.append("(Timeset");
        for (int time : timesOfDay)
        {
            sb.append(" ");
            sb.append(time);
        }
        sb.append(")");
        result = sb.toString();
        return result;
    }

    public String toString()
    {
        return getDescription();
    }
    
    /**
     * Both sides are compared in sorted order, so the order of construction does not matter: new
     * BasicTimeSet(600, 1200) equals new BasicTimeSet(1200, 600). hashCode also sorts first, so
     * equal sets hash alike.
     */
    public boolean equals(Object obj)
    {
        sortTimes();
        final boolean result;
        if (obj == this)
        {
            result = true;
        } else if (obj == null || !(obj instanceof BasicTimeSet))
        {
            result = false;
        } else
        {
            final BasicTimeSet that = (BasicTimeSet)obj;
            result = this.timesOfDay.equals(that.getTimeList());
        }
        return result;
    }    
    
    public int hashCode()
    {
        sortTimes();
        return timesOfDay.hashCode();
    }
}
