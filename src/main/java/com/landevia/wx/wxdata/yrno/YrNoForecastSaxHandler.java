/*
 * SAX handler that collects one yr.no forecast document into Forecast objects and then a
 * TimeSeries. startElement records the location's UTC offset and, inside the tabular section, each
 * period's times, symbol, precipitation, wind and temperature into the period fields. endElement
 * turns those fields into a Forecast each time a tabular time closes. It also reads the location
 * name and lastUpdate from the trimmed text. Dates are parsed with whatever offset is stored at
 * that moment, so timezone must come before lastUpdate and the tabular times, or they are read
 * with offset 0. Call createTimeSeries only after parsing ends.
 */
package com.landevia.wx.wxdata.yrno;

import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Visibility;
import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.weather.WeatherContainer;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YrNoForecastSaxHandler extends DefaultHandler
{
    /**
     * Has no zone field; the offset is passed separately to every UtcDate.create.
     */
    private static String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * True between the start and end of location; while set, startElement reads only timezone, and
     * tabular children are not examined.
     */
    private boolean locationElement = false;
    private String location;
    /**
     * True between the start and end of tabular; only then are time children read as forecasts.
     */
    private boolean tabularForecastElement;
    // intermediate results, accumulate as we parse
    private int utcOffset;
    /**
     * The period fields hold the latest values seen inside tabular and are combined into a
     * Forecast at each closing time tag.
     */
    private YrWeatherType periodWeatherType;
    private Double periodPrecipitation;
    private Integer periodWindDir;
    private UtcDate periodTo;
    private UtcDate periodFrom;
    private Double periodTemperatureC;
    /**
     * Already in knots, because the windSpeed value is converted as soon as it is read.
     */
    private Double periodWindSpeedKts;
    /**
     * Replaced, not appended, on each characters call, and trimmed; the name and lastUpdate end
     * tags read it.
     */
    private String currentText = "";
    /**
     * Epoch zero until lastUpdate is read; each Forecast takes the value current when its time
     * element closes.
     */
    private UtcDate issueDate = UtcDate.create(0L);
    private List<Forecast> forecasts = new ArrayList<Forecast>();

    @Override
    public void endDocument() throws SAXException
    {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        // Checked separately from the chain below, so a name closing inside location is stored
        // even though it matches none of those branches.
        if(locationElement && qName.equalsIgnoreCase("name"))
            location = currentText;
        // lastUpdate is read wherever it appears, using the utcOffset current at that point.
        if(qName.equalsIgnoreCase("lastUpdate"))
            this.issueDate = UtcDate.create(this.currentText, DATE_PATTERN, utcOffset);
        else if(qName.equalsIgnoreCase("location"))
            this.locationElement = false;
        else if(qName.equalsIgnoreCase("tabular"))
            this.tabularForecastElement = false;
        else if(tabularForecastElement && qName.equalsIgnoreCase("time"))
        {
            // Only <time> inside <tabular> is a forecast; text-forecast times are skipped.
            // Every <time> needs windDirection, from, to and the other values already set.
            // periodWindDir is unboxed here, so a null throws. Values are not reset per time, so a
            // child missing from one <time> keeps the previous period's value.
            Weather wx = createWeather();
            WeatherContainer wc = WeatherContainer.create(wx);
            Cloud c = createCloud();
            // The direction is whole degrees because startElement rounds it. The speed may be null
            // if no windSpeed has been seen since tabular began.
            Wind w = new Wind(periodWindDir.doubleValue(), periodWindSpeedKts);
            ValidityPeriod p = new ValidityPeriod(periodFrom.getTime(), periodTo.getTime());
            Air air = new Air(periodTemperatureC);
            Forecast f = new Forecast(issueDate, p, null, wc, w, c, Visibility.empty(), air,
                                      100, null, periodPrecipitation, null);

            forecasts.add(f);
        }
    }

    /**
     * Only Clear, Fair, PartlyCloudy and Cloudy give a known cover, each shifted one step, e.g.
     * symbol 17 → Fair → Cloud.PartlyCloudy. Precipitation, fog and null symbols all give
     * Cloud.Unknown.
     */
    private Cloud createCloud()
    {
        return periodWeatherType == YrWeatherType.Clear ? Cloud.Clear :
               periodWeatherType == YrWeatherType.Fair ? Cloud.PartlyCloudy :
               periodWeatherType == YrWeatherType.PartlyCloudy ? Cloud.MostlyCloudy :
               periodWeatherType == YrWeatherType.Cloudy ? Cloud.Overcast :
               Cloud.Unknown;
    }

    /**
     * Returns null for Clear, Fair, PartlyCloudy, Cloudy and unmatched symbols, so dry periods
     * carry no weather. For example, symbol 18 maps to RainShowers, and symbol 6 maps to
     * ThunderstormRain with no intensity.
     */
    private Weather createWeather()
    {
        return periodWeatherType == YrWeatherType.Fog ? new Weather(Weather.Type.Fog) :
               periodWeatherType == YrWeatherType.HeavyRain ? new Weather(Weather.Intensity.Heavy, Weather.Type.Rain) :
               periodWeatherType == YrWeatherType.HeavyRainThunder ? new Weather(Weather.Intensity.Heavy,
                                                                                 Weather.Type.ThunderstormRain) :
               periodWeatherType == YrWeatherType.Rain ? new Weather(Weather.Type.Rain) :
               periodWeatherType == YrWeatherType.RainShowers ? new Weather(Weather.Type.RainShowers) :
               periodWeatherType == YrWeatherType.RainShowersThunder ? new Weather(Weather.Type.ThunderstormRain) :
               periodWeatherType == YrWeatherType.Sleet ? new Weather(Weather.Type.Sleet) :
               periodWeatherType == YrWeatherType.SleetShowers ? new Weather(Weather.Type.SleetShowers) :
               periodWeatherType == YrWeatherType.Snow ? new Weather(Weather.Type.Snow) :
               periodWeatherType == YrWeatherType.SnowShowers ? new Weather(Weather.Type.SnowShowers) :
               periodWeatherType == YrWeatherType.SnowThunder ? new Weather(Weather.Type.ThunderstormSnow) :
               null;
    }

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        if(qName.equalsIgnoreCase("location"))
            locationElement = true;
        else if(qName.equalsIgnoreCase("tabular"))
        {
            tabularForecastElement = true;
            // reset elements for next value
            periodFrom = null;
            periodTo = null;
            periodPrecipitation = null;
            periodTemperatureC = null;
            periodWeatherType = null;
            periodWindDir = null;
            periodWindSpeedKts = null;
        }

        if(locationElement)
        {
            if(qName.equalsIgnoreCase("timezone"))
                utcOffset = Integer.valueOf(attributes.getValue("utcoffsetMinutes"));
        }
        else if(tabularForecastElement)
        {
            if(qName.equalsIgnoreCase("time"))
            {
                String fromString = attributes.getValue("from");
                String toString = attributes.getValue("to");
                // Both ends are parsed with the current utcOffset, the same way as lastUpdate.
                periodFrom = UtcDate.create(fromString, DATE_PATTERN, utcOffset);
                periodTo = UtcDate.create(toString, DATE_PATTERN, utcOffset);
            }
            else if(qName.equalsIgnoreCase("symbol"))
            {
                // A number matched by no YrWeatherType gives null, which createCloud turns into
                // Unknown and createWeather into no weather.
                Integer symbolNumber = Integer.valueOf(attributes.getValue("number"));
                this.periodWeatherType = YrWeatherType.byNumber(symbolNumber);
            }
            else if(qName.equalsIgnoreCase("precipitation"))
                this.periodPrecipitation = Double.valueOf(attributes.getValue("value"));
            else if(qName.equalsIgnoreCase("windDirection"))
                this.periodWindDir = Math.round(Float.valueOf(attributes.getValue("deg")));
            else if(qName.equalsIgnoreCase("windSpeed"))
                this.periodWindSpeedKts =
                        Unit.convert(Double.valueOf(attributes.getValue("mps")), Unit.MPS, Unit.KT);
            else if(qName.equalsIgnoreCase("temperature") && attributes.getValue("unit")
                                                                       .equalsIgnoreCase("celsius"))
                this.periodTemperatureC = Double.valueOf(attributes.getValue("value"));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);
        this.currentText = String.copyValueOf(ch, start, length).trim();
    }

    /**
     * The location is null if no name was read inside location. The series is sorted by period
     * start, then aligned, then gap-fixed, in that order.
     */
    public TimeSeries createTimeSeries(TimeZone tz, DataSource dataSource)
    {
        TimeSeries ts = new TimeSeries(location, dataSource, forecasts, tz);

        ts.sortForecastsByFrom();
        ts.alignValidityPeriodToForecasts();
        ts.fixValidityPeriodGaps();
        return ts;
    }

    /**
     * Several yr.no symbol numbers can map to one type, e.g. 1 and 16 both give Clear.
     */
    private enum YrWeatherType
    {
        Clear(1, 16),
        Fair(2, 17),
        PartlyCloudy(3),
        Cloudy(4),
        RainShowers(5, 18),
        RainShowersThunder(6),
        SleetShowers(7),
        SnowShowers(8, 19),
        Rain(9),
        HeavyRain(10),
        HeavyRainThunder(11),
        Sleet(12),
        Snow(13),
        SnowThunder(14),
        Fog(15);

        private List<Integer> numbers;

        /**
         * Scans all constants in declaration order and returns the first that lists the number;
         * unlisted numbers such as 20 give null.
         */
        public static YrWeatherType byNumber(int number)
        {
            for(YrWeatherType t : YrWeatherType.values())
                if(t.numbers.contains(number))
                    return t;

            return null;
        }

        YrWeatherType(Integer... number)
        {
            this.numbers = Arrays.asList(number);
        }
    }
}
