package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DateUtils;

import java.util.TimeZone;

/**
 * A series generator - loops over the specified start and end timestamps,
 * returning consecutive ValidityPeriods that end at the times of day given by
 * a TimeSet.
 * 
 */
public class ValidityPeriodSeries {

    private TimeSet timeSet;
    private long startTimestamp;
    private long endTimestamp;
    private long finalTimestamp;
    private TimeZone timezone;
    private int currentHour;

    /**
     * Creates a validity period series between the two specified timestamps
     * in the specified timezone.
     * 
     * @param timeSet
     *                supplies the times of day at which periods end
     * @param startTimestamp
     *                the start time of the series in milliseconds
     * @param endTimestamp
     *                the end time of the series in milliseconds
     * @param timezone
     *                the timezone of the series
     */
    public ValidityPeriodSeries(TimeSet timeSet, long startTimestamp,
	    long endTimestamp, TimeZone timezone) {
	super();
	this.timeSet = timeSet;
	this.startTimestamp = startTimestamp;
	// The end starts at the start, so the first next() begins at startTimestamp. When start >=
	// end, hasNext() is false at once.
	this.endTimestamp = startTimestamp;
	this.finalTimestamp = endTimestamp;
	this.timezone = timezone;
	// Each next() moves currentHour to the following TimeSet time.
	currentHour = DateUtils.getTimeOfDayNNNN(startTimestamp, timezone);
    }

    public boolean hasNext() {
	return endTimestamp < finalTimestamp;
    }

    public ValidityPeriod next() {
	startTimestamp = endTimestamp;
	
	// Reached only when next() is called after hasNext() is false. The problem is reported and the
	// period is still built.
	if (startTimestamp >= finalTimestamp) {
	    Bug.major("ValidityPeriodSeries: start " + startTimestamp
		    + " after end " + endTimestamp + " invalid call!");
	}

	currentHour = timeSet.getTimeOfDayAfter(currentHour);
	endTimestamp = DateUtils.getTimeOfDayAsTimestamp(startTimestamp,
		currentHour, timezone);
	// The last period is clipped, so the series ends exactly at finalTimestamp.
	if (endTimestamp > finalTimestamp) {
	    endTimestamp = finalTimestamp;
	}
	return new ValidityPeriod(startTimestamp, endTimestamp);
    }

}
