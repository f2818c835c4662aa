/*
 * Temporal backed by a ValidityPeriod: containment delegates to ValidityPeriod.contains, ordering
 * uses only the start time, and equality and hash use only the period. The static helpers let
 * other Temporal implementations share these rules.
 */
package com.landevia.wx.wxdata.util;

import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.util.TimeZone;

public class TemporalBase implements Temporal {
    protected final ValidityPeriod period;
    /**
     * Kept from the constructor but not part of equals or hashCode.
     */
    private final TimeZone tz;

    public TemporalBase(ValidityPeriod p, TimeZone tz) {
        this.period = p;
        this.tz=tz;
    }

    public ValidityPeriod getValidity() {
        return period;
    }

    public boolean containsPeriod(Temporal that) {
        return containsPeriodTemporal(this, that);
    }

    public static boolean containsPeriodTemporal(Temporal ths, Temporal that) {
        return ths.getValidity().contains(that.getValidity());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((period == null) ? 0 : period.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass never equals a TemporalBase with the same
        // period.
        if (getClass() != obj.getClass())
            return false;
        TemporalBase other = (TemporalBase) obj;
        if (period == null) {
            if (other.period != null)
                return false;
        } else if (!period.equals(other.period))
            return false;
        return true;
    }

    public int compareTo(Object o) {
        return compareToTemporal(this, o);
    }

    public static int compareToTemporal(Temporal o1, Object o2) {
        // A non-Temporal argument compares as 0.
        if (!(o2 instanceof Temporal))
            return 0;

        Temporal oTemporal = (Temporal)o2;
        if (o1.getValidity().getValidFrom() < oTemporal.getValidity().getValidFrom())
            return -1;
        if (o1.getValidity().getValidFrom() > oTemporal.getValidity().getValidFrom())
            return 1;
        // Equal starts give 0 even when the ends differ, e.g. 09:00-12:00 and 09:00-18:00.
        return 0;
    }
}
