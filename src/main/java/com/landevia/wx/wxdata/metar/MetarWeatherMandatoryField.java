/*
 * Locates the present-weather section of a METAR body and maps it to a WeatherContainer. The
 * constructor hands the body and ALL_WEATHER to MetarField, with "//" as the missing value.
 * createWeather then walks the stored value with WEATHER one group at a time. It turns each group
 * into zero or more Weather entries by testing its letter pairs, and takes the intensity from the
 * sign. hasDeclaredNoWeather reports an explicit NSW or CAVOK, which MetarLine uses to decide
 * whether weather may be inherited from the previous period.
 */
package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.weather.WeatherContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetarWeatherMandatoryField extends MetarField
{
    /**
     * Within a run, groups may be split by a slash as well as by a space, a line break or the end
     * of text.
     */
    static final String BETWEEN_DELIM = "(?: |\n|$|/)";
    static final String FINAL_DELIM = "(?: |\n|$)";

    // e.g. "-TSRA " or "BLSN "
    private static final String SINGLE_WEATHER =
        "((\\+|-)?([A-Z][A-Z]){1,4})";

    /**
     * Matches one group at a time inside the stored run. Group 1 is the group without its
     * delimiter.
     */
    public static final Pattern WEATHER =
        Pattern.compile("(" + SINGLE_WEATHER + "|NSW|CAVOK|//)" + BETWEEN_DELIM);

    /**
     * Matches one to three weather groups joined by a space or slash, or a single NSW, CAVOK or
     * "//". The run is preceded by a space and closed by FINAL_DELIM, and group 1 spans it, so "
     * -TSRA BR " gives "-TSRA BR".
     */
    public static final Pattern ALL_WEATHER = Pattern.compile(
        " (" + SINGLE_WEATHER +
            "(( |/)" + SINGLE_WEATHER + "){0,2}|NSW|CAVOK|//)"
            + FINAL_DELIM);

    public MetarWeatherMandatoryField(
        String input)
    {
        super(input, ALL_WEATHER, "//");
    }

    public WeatherContainer createWeather()
    {
        List<Weather> weatherList = new ArrayList<Weather>();
        if (hasAUsefulValue())
        {
            Matcher matcher = WEATHER.matcher(getValue());
            // Example: "-TSRA BR" is found as "-TSRA" and then "BR", giving Light Rain, Light
            // Thunderstorm and Medium Mist in that order. NSW, CAVOK and "//" contain no
            // recognised pair and add nothing.
            while (matcher.find())
            {
                String wxGroup = matcher.group(1);
                weatherList.addAll(createWeather(wxGroup));
            }
        }
        return new WeatherContainer(weatherList);
    }

    /**
     * One group can give several entries. For example, "-TSRA" gives Light Thunderstorm and Light
     * Rain. The tests are letter-pair checks, and the group's intensity applies to every entry.
     */
    private static List<Weather> createWeather(String text)
    {
        List<Weather> wxList = new ArrayList<Weather>(1);

        // The checks are independent and run in this fixed order, which sets the order of entries
        // in the list. FZ only chooses between freezing and plain variants inside the fog and
        // drizzle checks.
        if (contains(text, "FG"))
        {
            if (contains(text, "FZ"))
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.FreezingFog));
            }
            else
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.Fog));
            }
        }

        if (contains(text, "BR"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.Mist));
        }

        if (contains(text, "HZ"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.Haze));
        }

        if (contains(text, "SQ"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.Squalls));
        }

        if (contains(text, "DS", "SS", "SA"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.SandStorm));
        }

        if (contains(text, "FC"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.FunnelClouds));
        }

        // Encoded precipitation from METAR.
        if (contains(text, "RA", "UP"))
        {
            // SH is tested before FZ, so a rain group holding both counts as rain showers. "FZRA"
            // gives FreezingRain and "SHRA" gives RainShowers.
            if (contains(text, "SH"))
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.RainShowers));
            }
            else if (contains(text, "FZ"))
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.FreezingRain));
            }
            else
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.Rain));
            }
        }

        // GR, PL and GS all map to hail types, split only on SH.
        if (contains(text, "GR", "PL", "GS"))
        {
            if (contains(text, "SH"))
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.HailShowers));
            }
            else
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.Hail));
            }
        }

        // SN and SG both map to snow types, split only on SH.
        if (contains(text, "SN", "SG"))
        {
            if (contains(text, "SH"))
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.SnowShowers));
            }
            else
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.Snow));
            }
        }

        if (contains(text, "DZ"))
        {
            if (contains(text, "FZ"))
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.FreezingDrizzle));
            }
            else
            {
                wxList.add(new Weather(
                    intensity(text), Weather.Type.Drizzle));
            }
        }

        if (contains(text, "IC"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.IceCrystals));
        }

        // TS is tested as its own pair, so "TSRA" adds Rain above and Thunderstorm here.
        if (contains(text, "TS"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.Thunderstorm));
        }


        // If we only know there _might_ be showers, then assume there
        // are rain showers for want of anything better.
        if (wxPartEquals(text, "SH"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.RainShowers));
        }

        // If we only know there _might_ be showers, then assume there
        // are rain showers for want of anything better.
        if (wxPartEquals(text, "VCSH"))
        {
            wxList.add(new Weather(
                intensity(text), Weather.Type.RainShowers));
        }

        return wxList;
    }

    /**
     * A "-" anywhere gives Light; otherwise a "+" gives Heavy; otherwise the result is Medium. So
     * "+SHRA" is Heavy.
     */
    private static Weather.Intensity intensity(String text)
    {
        return
            text.contains("-") ? Weather.Intensity.Light :
                text.contains("+") ? Weather.Intensity.Heavy :
                    Weather.Intensity.Medium;
    }

    /**
     * True when the group, after dropping a leading sign, upper-casing and trimming, equals one of
     * strings exactly. So "-SH" matches "SH" but "SHRA" does not.
     */
    private static boolean wxPartEquals(String text, String... strings)
    {
        for (String s : strings)
        {
            if (text.startsWith("-") || text.startsWith("+"))
            {
                text = text.substring(1);
            }
            if (text.toUpperCase().trim().equals(s))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Case-insensitive test against any of strings. Codes are letter pairs after the sign, so only
     * pair-aligned matches count: "TSSN" holds TS and SN, not SS.
     */
    private static boolean contains(String text, String... strings)
    {
        boolean found = false;
        // The sign is removed first so that pair offsets start at the first code letter; "-TSRA"
        // is tested at "TS" and "RA".
        String codes = text.toUpperCase().replaceFirst("^[+-]", "");
        for (String s : strings)
        {
            // Steps two characters at a time and stops at the first hit across all strings.
            for (int i = 0; i + s.length() <= codes.length() && !found; i += 2)
            {
                found = codes.startsWith(s, i);
            }
        }
        return found;
    }

    /**
     * True only for a useful value containing NSW or CAVOK. MetarLine then keeps the line's empty
     * weather instead of inheriting the previous weather.
     */
    public boolean hasDeclaredNoWeather()
    {
        return hasAUsefulValue() &&
            (getValue().contains("NSW") || getValue().contains("CAVOK"));
    }

}
