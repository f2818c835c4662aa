package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.UtcDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A ValidityPeriod is a range of time between a validFrom and validToex
 * (exclusive). It is comparable on its validFrom. Timestamps are stored in
 * longs; no timezone check is made.
 * 
 * @see Forecast
 * @see Weather
 */
public class ValidityPeriod implements Comparable<ValidityPeriod> {

    /**
     * 3,600,000 ms.
     */
    public static final long HOUR = 60 * 60 * 1000;

    private long validFrom;
    private long validToex;

    /**
     * Construct a ValidityPeriod from two longs representing valid from and
     * valid to timestamps. There is no check on timezone.
     * 
     * The developer MUST ensure that the timezone of both validFrom and
     * validToex is consistent.
     * 
     * @param validFrom
     *                the start time
     * @param validToex
     *                the end time exclusive
     */
    public ValidityPeriod(long validFrom, long validToex) {
	super();
	this.validFrom = validFrom;
	this.validToex = validToex;
	// Absorb problems with validFrom and validToex in the wrong order so
	// that modules that use this can ignore
	if (validFrom > validToex) {
	    this.validToex = validFrom;
	}
    }

    /**
     * @return the starting timestamp for the validity
     */
    public long getValidFrom() {
	return validFrom;
    }

    /**
     * @return the end timestamp for the validity, exclusive.
     */
    public long getValidToex() {
	return validToex;
    }

    /**
     * True if the specified ValidityPeriod overlaps this period. Periods that
     * merely touch do not overlap.
     */
    public boolean overlaps(ValidityPeriod that) {
	// Bounds are half-open: [0, 5) and [5, 10) do not overlap.
	return this.validToex > that.validFrom && this.validFrom < that.validToex;
    }

    /**
     * 
     * If this is before that, returns -1 if this is same as that, returns 0 if
     * this is after that, returns +1
     * 
     */
    @Override
    public int compareTo(ValidityPeriod that) {
	// Orders on validFrom only. Periods with the same start and different ends compare as 0 but
	// are not equal.
	return this.validFrom > that.validFrom ? 1 :
	    this.validFrom < that.validFrom ? -1 : 0;
    }

    /*
     * If ValidityPeriod does not overlap the specified ValidityPeriod, but
     * merely abuts it, this method will return true.
     */
    public boolean touchesNoOverlap(ValidityPeriod that) {
	// Also true for an empty period sitting on either boundary.
	return this.validToex == that.validFrom || this.validFrom == that.validToex;
    }

    /**
     * 
     * This ValidityPeriod is deemed to contain the specified ValidityPeriod if
     * that.validFrom and that.validToex fall within this period.
     */
    public boolean contains(ValidityPeriod that) {
	// An empty period at this.validFrom is contained. One at this.validToex is not: (0, 10)
	// contains (0, 0) but not (10, 10).
	if(this.equals(that)) 
	    return true;
	else if((this.validFrom == that.validFrom) && (that.validFrom == that.validToex))
	    return true;
	else if(this.validFrom > that.validFrom)
	    return false;
	else if(this.validToex < that.validToex)
	    return false;
	else if(this.validFrom == that.validToex)
	    return false;
	else if(this.validToex == that.validFrom)
	    return false;
	else
	    return true;
    }

    /**
     * @return true iff that.validToex lies within (validFrom, validToex]
     */
    public boolean containsEndOf(ValidityPeriod that) {
	// (0, 10) with that ending at 10 gives true; ending at 0 gives false.
	return this.validFrom < that.validToex && that.validToex <= this.validToex;
    }

    /**
     * @return true iff that.validFrom falls within this validity. [a.vf, a.vt)
     * contains b.vf 
     */
    public boolean containsStartOf(ValidityPeriod that) {
	return this.validFrom <= that.validFrom && that.validFrom < this.validToex;
    }
    
    public boolean contains(long timestamp) {
	// Both ends are exclusive here: (0, 10) contains neither 0 nor 10, unlike containsStartOf.
	return (this.validFrom < timestamp && this.validToex > timestamp);
    }

    /**
     * Uses both bounds, consistent with equals. compareTo uses only validFrom.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result
		+ (int) (validFrom ^ (validFrom >>> 32));
	result = prime * result + (int) (validToex ^ (validToex >>> 32));
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	final ValidityPeriod other = (ValidityPeriod) obj;
	if (validFrom != other.validFrom)
	    return false;
	if (validToex != other.validToex)
	    return false;
	return true;
    }

    /**
     * Returns the validity period start and end time as formatted timestamps
     * in UTC; helpful for debugging.
     */
    @Override
    public String toString() {
	return getDescription();
    }

    /**
     * Return a string describing this ValidityPeriod in UTC
     * 
     * @return the validity period start and end time as formatted timeStamps,
     * UTC
     */
    public String getDescription() {
	String result = "(" + DateUtils.shortFormatUTC(validFrom) 
		+ " to " + DateUtils.shortFormatUTC(validToex) + " UTC)";
	return result;
    }

    public String getDescription(TimeZone timeZone) {
	String result = "(" + DateUtils.shortFormat(validFrom, timeZone) 
		+ " to " + DateUtils.shortFormat(validToex, timeZone) 
		+ " " + timeZone.getID() + ")";
	return result;
    }
    
    /* 
     * Getter of self for chained methods calls avoiding a stack of local vars.
     */
    public ValidityPeriod getValidity() {
	return this;
    }

    /**
     * Duration must be at least one minute and divide this period evenly into two or more parts.
     * Example: 6 h split by 3 h gives two periods. An equal duration returns this instance itself.
     * A zero-length period throws.
     */
    public List<ValidityPeriod> splitPeriod(long duration) {
	List<ValidityPeriod> result = new ArrayList<ValidityPeriod>();
	if(duration < 60000) {
	    throw new RuntimeException("Duration must not be less than 1 minute");
	}
	long thisDuration = this.getDuration();
	if(thisDuration == duration) {
	    result.add(this);
	    return result;
	}
	long iterations = thisDuration / duration;
	if(thisDuration / (duration * 1.0) != thisDuration / duration) {
	    throw new RuntimeException("Duration must be evenly divisible " +
		    "by the validity period, got duration " + duration + 
		    " for " + this + ", duration " + thisDuration);
	}
	if(iterations < 2) {
	    throw new RuntimeException("Duration must not be greater " +
		    "than half of the Validity period duration");
	}
	for(int i = 0; i < iterations; i++) {
	    long validFrom = this.validFrom + i * duration;
	    long validToex = this.validFrom + (i + 1) * duration;
	    ValidityPeriod subPeriod = new ValidityPeriod(validFrom, validToex);
	    result.add(subPeriod);
	}
	return result;
    }

    /**
     * One block returns this instance. Any remainder is left uncovered: 10 ms into 3 blocks gives
     * [0,3), [3,6), [6,9).
     */
    public List<ValidityPeriod> divideInto(int numBlocks) {
	if (numBlocks < 1) {
	    throw new RuntimeException("numBlocks must not be less than 2");
	}

	List<ValidityPeriod> result = new ArrayList<ValidityPeriod>();

	if (numBlocks == 1) {
	    result.add(this);
	    return result;
	}

	long blockSize = this.getDuration() / numBlocks;

	for (int i = 0; i < numBlocks; i++) {
	    long validFrom = this.validFrom + i * blockSize;
	    long validToex = this.validFrom + (i + 1) * blockSize;
	    ValidityPeriod subPeriod = new ValidityPeriod(validFrom, validToex);
	    result.add(subPeriod);
	}
	return result;
    }

    /**
     * @return the validity in hours, as an int.
     */
    public int getDurationHours() {
	// Truncates: 90 minutes gives 1.
	return (int) ((validToex - validFrom) / HOUR);
    }

    /**
     * @return the validity in milliseconds
     */
    public long getDuration() {
	return validToex - validFrom;
    }

    /**
     * Sets the valid From for this ValidityPeriod. The caller is responsible
     * for the change in validToex.
     * 
     * @param validFrom
     */
    public void setValidFrom(long validFrom) {
        this.validFrom = validFrom;
    }
    
    /**
     * Sets the valid To for this ValidityPeriod. The caller is responsible for
     * the change in validFrom.
     * 
     * @param validToex
     */
    public void setValidToex(long validToex) {
        this.validToex = validToex;
    }

	public ValidityPeriod copy() {
		return new ValidityPeriod(this.validFrom, this.validToex);
	}

	/**
	 * Reversed input gives an empty period at validFrom, as in the constructor.
	 */
	public static ValidityPeriod create(long validFrom, long validToEx) {
		if (validFrom <= validToEx) {
			return new ValidityPeriod(validFrom, validToEx);
		} else {
			return new ValidityPeriod(validFrom, validFrom);
		}
	}

	/**
	 * @return the proportion of this, as a value between 0.0 and 1.0,
	 *         overlapped by the specified period.
	 *         <p>
	 *         If the entirety of this is overlapped by the specified
	 *         ValidityPeriod, this method will return 1.0
	 *         <p>
	 *         If no part of this is overlapped by the specified ValidityPeriod
	 *         this method will return 0.0
	 */
	public double overlapFraction(ValidityPeriod period) {
		if (!this.overlaps(period)) {
			return 0.0d;
		} else {
			return ((double) period.restrictTo(this).getDuration())
					/ this.getDuration();
		}
	}

	/**
	 * @param otherPeriod
	 *            the period to restrict this period to
	 * @return a ValidityPeriod which represents the overlap between this
	 *         period, and the specified otherPeriod. If there is no overlap
	 *         between the two ValidityPeriods, null is returned.
	 * 
	 */
	public ValidityPeriod restrictTo(ValidityPeriod otherPeriod) {
	    ValidityPeriod period;
		// Touching periods do not overlap, so they also give null.
		if (!this.overlaps(otherPeriod)) {
		    period = null;
		} else {
			long newFrom = Math.max(this.getValidFrom(), otherPeriod
					.getValidFrom());
			long newTo = Math.min(this.getValidToex(), otherPeriod
					.getValidToex());

			period = new ValidityPeriod(newFrom, newTo);
		}
		return period;
	}

    /**
     * returns a ValidityPeriod that represents the part of this ValidityPeriod
     * that does not overlap the specified ValidityPeriod.
     * 
     * If there is no overlap, this is returned.
     * 
     * If this ValidityPeriod is contained by the other period, this method
     * will return null.
     * 
     * Otherwise the part before that period starts is returned, or failing
     * that the part after that period ends.
     * 
     * @param that the ValidityPeriod to disjoin from this
     * 
     * @return The part of this ValidityPeriod that sits outside that
     *         ValidityPeriod.
     * 
     */
	public ValidityPeriod disjointFrom(ValidityPeriod that) {
	    // Returns this instance when there is no overlap. When this extends past both ends of
	    // that, only the leading part is returned: this 0-10, that 3-6 gives 0-3.
	    ValidityPeriod period = this;
		if (this.overlaps(that)) {
			if (that.contains(this)) {
				// this is contained in that - return null
			    period = null;
			}
			else if(this.validFrom < that.validFrom) {
				// we know that we are starting before the other period starts
			    period = new ValidityPeriod(this.validFrom, that.validFrom);
			}
			else if(this.validToex > that.validToex) {
				// we know that we are ending after the other period ends
			    period = new ValidityPeriod(that.validToex, this.validToex);
			}
			else {
			     Bug.major(this, "This should not happen " + this.getDescription()
				     + " " + that.getDescription());
			}
		}
		return period;
	}

	/**
	 * @return true iff the validity period specfied is an empty range -
	 *         defined as validFrom and validToex being equal (not able to be
	 *         overlapped by anything.)
	 * 
	 */
	public boolean isEmpty() {
		return this.validFrom == this.validToex;
	}

	/**
	 * @param validFrom
	 *            the start of the period
	 * 
	 * @return a period from validFrom to one day later
	 */
	public static ValidityPeriod oneDayFrom(long validFrom) {
		long validTo = UtcDate.create(validFrom).add(Calendar.DAY_OF_YEAR, 1).getTime();
		return new ValidityPeriod(validFrom, validTo);

	}

    /**
     * @return the day of the year of validFrom
     */
    public int getFromDay(TimeZone tz) {
	Calendar c = Calendar.getInstance(tz);
	return DateUtils.getField(c, Calendar.DAY_OF_YEAR, this.validFrom);
    }

    /**
     * 
     * @param tod the time of day to be checked
     * @param tz timezone to use for the check
     * @return true if the time of day falls between the start and end times
     *          of day of this period; false otherwise
     */
    public boolean containsTod(int tod, TimeZone tz) {
	boolean result = true;
        int validityStartTod = DateUtils.getTimeOfDay(validFrom, tz);
        int validityEndTod = DateUtils.getTimeOfDay(validToex, tz);
        // In this branch, the start time of day is inclusive and the end is exclusive.
        if(validityStartTod <= validityEndTod) {
            if(validityStartTod > tod || validityEndTod <= tod) {
                result = false;
            } 
        } else {
            // Wraps past midnight: the time of day lies after the start or before the end.
            if(validityStartTod > tod && validityEndTod <= tod) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * @param tz
     * @return true if this ValidityPeriod crosses 12 o'clock or midnight local
     */
    public boolean crosses12or24(TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        int fromHour = DateUtils.getHourOfDay(c, this.getValidFrom());
        int toHour = DateUtils.getHourOfDay(c, this.getValidToex());
        int fromDay = DateUtils.getField(c, Calendar.DAY_OF_YEAR, this.getValidFrom());
        int toDay = DateUtils.getField(c, Calendar.DAY_OF_YEAR, this.getValidToex());
        return fromHour < 12 && toHour > 12 || (fromDay != toDay &&
                (fromHour != 00 && toHour != 0));
    }
    
    /**
     * @param tz
     * @return true if the day of year just before validFrom differs from the
     *         day of year just before validToex, local
     */
    public boolean crosses24(TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        // One ms is subtracted so a period ending exactly at midnight counts as the day before:
        // 18:00 to 00:00 next day gives false.
        int fromDay = DateUtils.getField(c, Calendar.DAY_OF_YEAR, this.getValidFrom() - 1L);
        int toDay = DateUtils.getField(c, Calendar.DAY_OF_YEAR, this.getValidToex() - 1L);
        return fromDay != toDay;
    }
    
}
