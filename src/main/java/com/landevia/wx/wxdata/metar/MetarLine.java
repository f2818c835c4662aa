/*
 * Parses one METAR body into typed fields and turns them into Forecast objects. The constructor
 * stores the time zone, then createFields runs each field parser over the same text, and each
 * parser finds its own group by regex. The QNH group is converted to a pressure, and a CAVOK token
 * sets a flag. Afterwards createForecast builds a forecast period, filling any element this line
 * lacks from the previous period. createObservation builds an observation that also carries
 * temperature and dewpoint, and both methods read the shared pressure and tz.
 */
package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.taf.MetarWindFields;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Visibility;
import com.landevia.wx.wxdata.weather.WeatherContainer;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.TimeZone;
import java.util.regex.Pattern;

public class MetarLine
{
    /**
     * Token terminator: a group must be followed by a space, a newline or the end of the text, so
     * a pattern cannot match just the start of a longer token.
     */
    public static final String DELIM = "(?: |\n|$)";

    /**
     * A leading space plus the visibility grammar. Group 1 is that grammar's outer group, which
     * leaves out an optional P prefix, so "P6SM" is captured as "6SM".
     */
    private static final Pattern VISIBILITY =
        Pattern.compile(
            " " + MetarVisibilityMandatoryField.VISIBILITY + DELIM);

    /**
     * Group 1 holds the whole token including its "Q" or "A" prefix, which pressureFromQNH
     * relies on to pick the unit.
     */
    private static final Pattern QNH =
        Pattern.compile(
            " ((A|Q)([0-9]{3,4}|////))" + DELIM);

    private static final String CAVOK = "CAVOK";

    public MetarWindFields windField;
    public MetarTempDewpointFields tempDewpoint;
    public MetarVisibilityMandatoryField visibilityField;
    public MetarWeatherMandatoryField weatherField;
    public MetarCloudMandatoryField cloudField;
    public MetarField qnhField;
    public boolean cavokMetar;
    /**
     * Pressure from the QNH group. It stays null when the group is absent, not useful or not
     * numeric, and both create methods pass it on.
     */
    private Double pressure;
    private TimeZone tz;

    public MetarLine(String metarCore, TimeZone tz)
    {
        this.tz = tz;
        createFields(metarCore);
    }

    private void createFields(String metarCore)
    {
        {
            windField = new MetarWindFields(metarCore);
        }

        {
            visibilityField = new MetarVisibilityMandatoryField(
                "Visibility", metarCore, VISIBILITY, 1, "////");
        }

        {
            weatherField = new MetarWeatherMandatoryField(
                metarCore);
        }

        {
            cloudField = new MetarCloudMandatoryField(
                metarCore, 1, "/////////");
        }

        {
            tempDewpoint = new MetarTempDewpointFields(
                metarCore);
        }

        {
            // The missing-value text "Q////" has the same shape as group 1, prefix included.
            // Pressure is parsed only when the field reports a useful value; otherwise it stays
            // null.
            qnhField = new MetarField(
                metarCore, QNH, 1, "Q////");
            if (qnhField.hasAUsefulValue())
            {
                String value = qnhField.getValue();
                pressure = pressureFromQNH(value);
            }
        }

        // A plain substring test over the whole body, not bound to a token.
        if (metarCore.contains(CAVOK))
        {
            cavokMetar = true;
        }

    }

    /**
     * Returns the QNH as a pressure in hectopascals. A Q value is used as it is, and an A value in
     * hundredths of an inch of mercury is scaled by the inHg-to-hPa factor: A2992 gives 2992 ×
     * 0.338638816 ≈ 1013.2.
     */
    private Double pressureFromQNH(String value)
    {
        Double result = null;
        try
        {
            if (value.contains("Q"))
            {
                result = Double.parseDouble(value.replace("Q", ""));
            }
            else if (value.contains("A"))
            {
                double heightMercury = Double.parseDouble(value.replace("A", ""));
                // The factor is chosen by magnitude: values of 1000 or more use 0.338638816,
                // values from 100 to 999 use 3.38638816, and smaller values use 33.8638816.
                if (heightMercury / 1000 >= 1)
                {
                    result = heightMercury * 0.338638816;
                }
                else if (heightMercury / 100 >= 1)
                {
                    result = heightMercury * 3.38638816;
                }
                else
                {
                    result = heightMercury * 33.8638816;
                }
            }
        }
        catch (NumberFormatException e)
        {
            // A non-numeric value such as "////" lands here. It is logged and null is returned, so
            // no pressure is set.
            Bug.minor(this, "Failed to parse QNH field:" + value);
        }
        return result;
    }

    /**
     * With a non-null lastForecast, each of weather, cloud, wind and visibility that this line
     * leaves empty is taken from that forecast. With null, the line's own values are used as they
     * are. Air is always empty in a forecast period.
     */
    public Forecast createForecast(
        Forecast lastForecast, ValidityPeriod validity, int probability,
        UtcDate issueDate, DataSource dataSource)
    {
        WeatherContainer weatherContainer = weatherField.createWeather();
        Cloud cloud = cloudField.createCloud();
        Wind wind = windField.createWind();
        Visibility visibility = visibilityField.createVisibility();

        if (lastForecast != null)
        {
            // Weather is inherited only when the line has no weather of its own and does not
            // declare NSW or CAVOK, so "NSW" clears earlier weather instead of carrying it
            // forward.
            if (!weatherField.hasDeclaredNoWeather() && !weatherContainer.hasData())
            {
                weatherContainer = lastForecast.getWeatherContainer();
            }
            if (cloud == Cloud.Unknown)
            {
                cloud = lastForecast.getCloud();
            }
            if (!wind.hasData())
            {
                wind = lastForecast.getWind();
            }
            if (visibility == null || !visibility.hasData())
            {
                visibility = lastForecast.getVisibility();
            }
        }

        return new Forecast(
            issueDate,
            validity,
            dataSource,
            weatherContainer,
            wind,
            cloud,
            visibility,
            Air.empty(),
            probability,
            tz, null, pressure);
    }

    /**
     * Uses this line alone, with no inheritance. Unlike createForecast, it includes temperature
     * and dewpoint.
     */
    public Forecast createObservation(
        UtcDate issueTime, DataSource dataSource)
    {
        return Forecast.observation(
            issueTime,
            dataSource,
            weatherField.createWeather(),
            windField.createWind(),
            cloudField.createCloud(),
            tempDewpoint.createAir(),
            visibilityField.createVisibility(),
            tz,
            pressure);
    }
}
