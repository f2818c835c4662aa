/*
 * Holds one air reading in Celsius, made of the current temperature, dewpoint and minimum and
 * maximum; each value may be null and all are fixed at construction. Getters and text methods
 * convert to a requested Unit through Unit.convert or Unit.convertToInteger, and missing values
 * render as "-". The shorter constructors all chain into the four-argument one, and the one- and
 * two-argument forms copy the current temperature into min and max. equals and hashCode cover all
 * four fields.
 */
package com.landevia.wx.wxdata.weather;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.Utl;

/**
 * A very simple representation of Air weather
 */
public class Air
{
    /** always in C, native weather report unit */
    private final Double temperatureC;
    /** always in C, native weather report unit */
    private final Double dewpointC;
    
    /** 
     * Min and max temperatures, null if unknown.
     */
    private final Double maxTemperatureC;
    private final Double minTemperatureC;

    /**
     * Constructor with only temp (no dewpoint)
     * @param temperatureC
     */
    public Air(Double temperatureC)
    {
        this(temperatureC, null);
    }

    /**
     * Constructor with air temperature and dewpoint.
     * @param temperatureC
     * @param dewpointC
     */
    public Air(Double temperatureC, Double dewpointC)
    {
        // Min and max both take the current temperature, so Air(20.0, 15.0) stores 20.0 as both.
        this(temperatureC, dewpointC, temperatureC, temperatureC);
    }
    
    public Air(Double temperatureC, Double minTemperatureC, Double maxTemperatureC)
    {
        // Used when min and max are known separately; the dewpoint is left null.
        this(temperatureC, null, minTemperatureC, maxTemperatureC);
    }

    public Air(Double temperatureC, Double dewpointC, Double minTemperatureC, Double maxTemperatureC)
    {
        super();
        this.temperatureC = temperatureC;
        this.dewpointC = dewpointC;
        this.maxTemperatureC = maxTemperatureC;
        this.minTemperatureC = minTemperatureC;
    }

    public Double getTemperature(Unit toUnit)
    {
        return Unit.convert(temperatureC, Unit.C, toUnit);
    }

    Double getTemperatureNative(Unit toUnit)
    {
        return temperatureC;
    }

    /**
     * Get the dewpoint, may be null
     * @return
     */
    public Double getDewpoint(Unit toUnit)
    {        
        return Unit.convert(dewpointC, Unit.C, toUnit);
    }

    /**
     * Only current temperature and dewpoint count, so an Air with just min or max set reports no
     * data.
     */
    public boolean hasData()
    {
        return temperatureC != null || dewpointC != null;
    }

    /**
     * Prints raw Celsius values and appends min and max only when present: Air(20.0, 15.0) prints
     * "20.0C/15.0C min20.0C max20.0C" and empty() prints "-/-".
     */
    @Override
    public String toString()
    {
        final String result;
        final String t;
        if (temperatureC != null)
        {
            t = temperatureC + "C";
        } else
        {
            t = "-";
        }
        final String d;
        if (dewpointC != null)
        {
            d = "/" + dewpointC + "C";
        } else
        {
            d = "/-";
        }
        final String min;
        if (minTemperatureC != null)
        {
            min = " min" + minTemperatureC + "C";
        } else
        {
            min = "";
        }
        final String max;
        if (maxTemperatureC != null)
        {
            max = " max" + maxTemperatureC + "C";
        } else
        {
            max = "";
        }
        result = t + d + min + max;
        return result;
    }

    public String toTextTempDegreesAndUnit(Unit unit)
    {
        return toTextDegreesAndUnit(this.temperatureC, unit);
    }

    public String toTextDewpointDegreesAndUnit(Unit unit)
    {
        return toTextDegreesAndUnit(this.dewpointC, unit);
    }

    /**
     * A null unit or temperature is reported to Bug.minor and shown as "-". Otherwise the value is
     * converted to a whole number and followed by a degree sign and the unit's display name.
     */
    private static String toTextDegreesAndUnit(Double temperatureC, Unit unit)
    {
        final String result;
        if (unit == null)
        {
            Bug.minor(Air.class.getCanonicalName(), "toTextDegreesAndUnit Unit was null");
            result = "-";
        } else if (temperatureC == null)
        {
            Bug.minor(Air.class.getCanonicalName(), "toTextDegreesAndUnit temperature was null");
            result = "-";
        } else
        {
            result = Unit.convertToInteger(temperatureC, Unit.C, unit) + "\u00B0" + unit.getDisplayName();
        }
        return result;
    }
    
    /**
     * Gives the converted temperature with a degree sign but without the unit name that
     * toTextTempAndDewpoint appends.
     */
    public String toText(Unit u)
    {
        String result;
        if (temperatureC != null)
        {
            result = String.valueOf(Unit.convertToInteger(temperatureC, Unit.C, u)+"\u00B0");
        } else
        {
            result = "-";
        }
        return result;
    }
    
    /**
     * Produces "<temp>°/<dew>°" followed by one unit display name; a missing part is "-" without a
     * degree sign, e.g. "-/<dew>°" for a dewpoint-only reading.
     */
    public String toTextTempAndDewpoint(Unit u)
    {
        final String result;
        final String t;
        if (temperatureC != null)
        {
            t = String.valueOf(Unit.convertToInteger(temperatureC, Unit.C, u)+"\u00B0");
        } else
        {
            t = "-";
        }
        final String d;
        if (dewpointC != null)
        {
            d = String.valueOf(Unit.convertToInteger(dewpointC, Unit.C, u)+"\u00B0");
        } else
        {
            d = "-";
        }
        result = t + "/" + d + u.getDisplayName() ;
        return result;
    }

    /**
     * The one-argument constructor copies the temperature into min and max, so all four fields are
     * null here and hasData is false.
     */
    public static Air empty()
    {
        return new Air(null);
    }
    
    public Integer getMaxTemperatureInt(Unit unit)
    {
        return Unit.convertToInteger(maxTemperatureC, Unit.C, unit);
    }

    Double getMaxTemperatureNative()
    {
        return maxTemperatureC;
    }

    public Integer getMinTemperatureInt(Unit unit)
    {
        return Unit.convertToInteger(minTemperatureC, Unit.C, unit);
    }

    Double getMinTemperatureNative()
    {
        return minTemperatureC;
    }

    /**
     * Uses the same four fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((dewpointC == null) ? 0 : dewpointC.hashCode());
        result = prime * result + ((maxTemperatureC == null) ? 0 : maxTemperatureC.hashCode());
        result = prime * result + ((minTemperatureC == null) ? 0 : minTemperatureC.hashCode());
        result = prime * result + ((temperatureC == null) ? 0 : temperatureC.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Air other = (Air) obj;
        if (dewpointC == null)
        {
            if (other.dewpointC != null)
                return false;
        } else if (!dewpointC.equals(other.dewpointC))
            return false;
        if (maxTemperatureC == null)
        {
            if (other.maxTemperatureC != null)
                return false;
        } else if (!maxTemperatureC.equals(other.maxTemperatureC))
            return false;
        if (minTemperatureC == null)
        {
            if (other.minTemperatureC != null)
                return false;
        } else if (!minTemperatureC.equals(other.minTemperatureC))
            return false;
        if (temperatureC == null)
        {
            if (other.temperatureC != null)
                return false;
        } else if (!temperatureC.equals(other.temperatureC))
            return false;
        return true;
    }

    public boolean hasTemperature()
    {
        return this.temperatureC != null;
    }

    /**
     * Only the dewpoint is tested here; temperature 20 and dewpoint 15 give "75%". A null
     * temperature reaches approxRelativeHumidity, which returns -1, so the text is then "-1%".
     */
    public CharSequence getHumidityText()
    {
        String result = "-";
        if (dewpointC != null)
        {
            result = String.valueOf(Utl.approxRelativeHumidity(temperatureC, dewpointC)) + "%";
        }
        return result;
    }
}
