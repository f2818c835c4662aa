/*
 * Holds a visibility token located by a MetarField regex and converts it to metres for a
 * Visibility object. getVisibilityDistanceInMetres matches the stored value against VISIBILITY
 * again to split number and unit. createVisibility wraps the result, which is null when the field
 * is missing or cannot be parsed.
 */
package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.weather.Visibility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetarVisibilityMandatoryField extends MetarField
{
    public static final float CONVERT_SM_TO_M = 1609.344F;

    /**
     * Group 2 is a four-digit metre value or the number-plus-unit part, group 3 the number before
     * KM or SM, group 4 the unit, and group 5 an NDV suffix. "////" and "CAVOK" match without
     * setting group 2.
     */
    public static final Pattern VISIBILITY =
        Pattern.compile(
            "P?(([0-9]{4}|([0-9]{1,2})(KM|SM))(NDV)?|////|CAVOK)");

    public MetarVisibilityMandatoryField(
        String name, String input, Pattern pat,
        int regexGroupHoldingDataValue, String missingValue)
    {
        super(input, pat, regexGroupHoldingDataValue, missingValue);
    }

    public MetarVisibilityMandatoryField(
        String name, String input, Matcher matcher,
        int regexGroupHoldingDataValue, String missing)
    {
        super(input, matcher, regexGroupHoldingDataValue, missing);
    }

    public Integer getVisibilityDistanceInMetres()
    {
        Integer metres = null;

        if (!isMarkedAsMissing() && hasAUsefulValue())
        {
            if (getValue().contains("CAVOK"))
            {
                // CAVOK maps to 9999, the largest four-digit metre value.
                metres = 9999;
            }
            else
            {
                Matcher matcher = VISIBILITY.matcher(getValue());
                if (matcher.find())
                {
                    // For "////", group 2 is null, so Integer.parseInt throws
                    // NumberFormatException and the catch below leaves metres null.
                    String units = matcher.group(4);
                    try
                    {
                        // KM multiplies by 1000, so "10KM" gives 10000. SM multiplies by 1609.344
                        // and rounds, so "6SM" gives 9656. Otherwise group 2 is read as metres, so
                        // "0800" gives 800.
                        metres =
                            units != null && units.equals("KM") ?
                                Integer.parseInt(matcher.group(3))
                                    * 1000 :
                                units != null && units.equals("SM") ?
                                    Math.round(
                                        Integer.parseInt(matcher.group(3))
                                            * CONVERT_SM_TO_M) :
                                    Integer.parseInt(
                                        matcher.group(2));
                    }
                    catch (NumberFormatException e)
                    {
                        // Rather than throwing an exception, the distance
                        // is returned as null to indicate unavailable
                    }
                }
            }

        }
        return metres;
    }

    public Visibility createVisibility()
    {
        return new Visibility(getVisibilityDistanceInMetres());
    }
}
