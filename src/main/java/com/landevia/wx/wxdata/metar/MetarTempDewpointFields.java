/*
 * Finds the first temperature/dewpoint group in a METAR body and converts it to an Air value. The
 * constructor runs one regex search and builds both fields from that same match, so the two values
 * come from one token. createAir then parses each field, treating an M prefix as a minus sign.
 */
package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.weather.Air;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetarTempDewpointFields
{

    private static final String DELIM = "(:? |\n|$)";
    /**
     * Group 2 is the temperature and group 3 the optional dewpoint; each is two digits with an
     * optional M, or "//". For example, " M05/M12 " gives "M05" and "M12", while " 12/ " leaves
     * group 3 unmatched.
     */
    private static final Pattern TEMP_DEWPOINT =
        Pattern.compile(
            " ((M?[0-9]{2}|//)/((M?[0-9]{2})|//)?)" + DELIM);

    private MetarField temperature;
    private MetarField dewpoint;

    public MetarTempDewpointFields(String metar)
    {
        Matcher matcher =
            TEMP_DEWPOINT.matcher(metar);
        // Both fields read groups from this one successful find.
        if (matcher.find())
        {
            temperature = new MetarField(
                metar, matcher, 2, "//");
            dewpoint = new MetarField(
                metar, matcher, 3, "//");
        }
        else
        {
            temperature = new MetarField();
            dewpoint = new MetarField();
        }
    }

    public static Pattern getTempDewpoint()
    {
        return TEMP_DEWPOINT;
    }

    public MetarField getTemperature() { return temperature; }

    public MetarField getDewpoint() { return dewpoint; }

    public Air createAir()
    {
        Double temperatureD = null;
        Double dewpointD = null;

        // Example: "M05" has its M stripped, "05" parses to 5.0, and the sign is flipped to -5.0.
        // A value that does not parse stays null and reaches Air as null.
        if (temperature.hasAUsefulValue())
        {
            String tempValue = temperature.getValue();
            if (tempValue.startsWith("M"))
            {
                temperatureD = MetarField.parseDouble(tempValue.substring(1));
                if (temperatureD != null)
                {
                    temperatureD = temperatureD * -1;
                }
            }
            else
            {
                temperatureD = MetarField.parseDouble(tempValue);
            }
        }

        // The dewpoint follows the same rule as the temperature.
        if (dewpoint.hasAUsefulValue())
        {
            String dewValue = dewpoint.getValue();
            if (dewValue.startsWith("M"))
            {
                dewpointD = MetarField.parseDouble(dewValue.substring(1));
                if (dewpointD != null)
                {
                    dewpointD = dewpointD * -1;
                }
            }
            else
            {
                dewpointD = MetarField.parseDouble(dewValue);
            }
        }

        return new Air(temperatureD, dewpointD);

    }
}
