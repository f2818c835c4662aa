/*
 * Builds yr.no forecast URLs from country, first-level admin and place names and turns the
 * downloaded forecast XML into a TimeSeries. createUrl runs the names through two static rewrite
 * tables and replaces whitespace with underscores. The place-name constructor stores that URL, its
 * string form and an attribution URL. parse runs a fresh SAX reader on each call with a new
 * YrNoForecastSaxHandler, then passes the provider's time zone and attribution to the handler's
 * createTimeSeries. isDataAvailable chains createUrl, a download and parse to probe a place, and
 * turns each failure into false.
 */
package com.landevia.wx.wxdata.yrno;

import com.landevia.wx.wxdata.ForecastDao;
import com.landevia.wx.wxdata.ForecastProviderBase;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.BasicTimeSet;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.TimeSeries;
import com.landevia.wx.wxdata.weather.TimeSet;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class YrNoForecastProvider extends ForecastProviderBase
{
    /**
     * getType returns this value when hourly is false and TYPE_HOURLY when it is true.
     */
    public final static String TYPE_EXTENDED = "yr.no";
    public final static String TYPE_HOURLY = "yr.no/hourly";
    private final static String URL_PATTERN = "http://www.yr.no/place/%s/%s/%s/forecast.xml";
    private final static String URL_PATTERN_HOURLY = "http://www.yr.no/place/%s/%s/%s/forecast_hour_by_hour.xml";
    /**
     * getReleaseSchedule returns this single shared set for every instance, whatever the place or
     * mode.
     */
    private final static TimeSet issueTimeSet = new BasicTimeSet(0, 6, 12, 18);
    /**
     * Maps admin names as they arrive to the names used in yr.no URL paths. createUrl looks names
     * up here after substituting "Other" for empty ones and before whitespace becomes underscores,
     * so keys must match the incoming text exactly.
     */
    static Map<String, String> adminNameRewrite = new HashMap<String, String>();
    static Map<String, String> countryNameRewrite;

    static
    {
        adminNameRewrite.put("Baden-Württemberg Region", "Baden-Württemberg");
        adminNameRewrite.put("Phnum Pénh", "Phnom Penh");
        adminNameRewrite.put("Buenos Aires F.D.", "Distrito_Federal");
        adminNameRewrite.put("Sofia-Capital", "Sofia");
        adminNameRewrite.put("Bogota D.C.", "Bogotá");
        adminNameRewrite.put("Ústecký", "Ústí nad Labem");
        adminNameRewrite.put("Kyiv City", "Kiev");
        adminNameRewrite.put("Phuket Province", "Phuket");
        adminNameRewrite.put("Moravskoslezský", "Moravia-Silesia");
        adminNameRewrite.put("Gyeonggi Province", "Gyeonggi");
        adminNameRewrite.put("Středočeský", "Central_Bohemia");
        adminNameRewrite.put("Free and Hanseatic City of Hamburg", "Hamburg");
        adminNameRewrite.put("Bengal", "West Bengal");
        adminNameRewrite.put("Dnipropetrovska Oblast", "Dnipropetrovsk");
        adminNameRewrite.put("Donets’ka Oblast’", "Donetsk");


        // country names as used in yr.no urls
        countryNameRewrite = new HashMap<String, String>();

        countryNameRewrite.put("Czechia", "Czech Republic");
    }
    /**
     * Each parse call gets its own SAXParser from this factory, and no parser or handler is kept
     * between calls.
     */
    private SAXParserFactory spf = SAXParserFactory.newInstance();
    private final URL yrNoUrl;
    /**
     * Non-null only when the place-name constructor built the URL; otherwise parsed series get a
     * DataSource with a null URL.
     */
    private final URL yrNoUrlAtribution;
    private final String yrNoUrlString;
    private final boolean hourly;
    private final TimeZone tz;

    /**
     * Has no URL and no DAO, reports the hourly type, and getLocation returns "unknown".
     */
    public YrNoForecastProvider()
    {
        super(null);
        this.tz = null;
        this.hourly = true;
        this.yrNoUrl = null;
        this.yrNoUrlString = null;
        this.yrNoUrlAtribution = null;
    }

    /**
     * A malformed URL is rethrown unchecked, so callers of this constructor see no
     * MalformedURLException.
     */
    protected YrNoForecastProvider(String url, TimeZone tz, ForecastDao forecastDao)
    {
        super(forecastDao);
        this.tz = tz;
        hourly = false;

        try
        {
            yrNoUrl = Utl.toURL(url);
            yrNoUrlString = yrNoUrl.toString();
            yrNoUrlAtribution = null;
        }
        catch(MalformedURLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds no URL, so getUrl and getLocation have nothing place-specific to return; parse and
     * isDataAvailable still work because they build what they need per call.
     */
    public YrNoForecastProvider(TimeZone tz, ForecastDao forecastDao)
    {
        super(forecastDao);
        this.tz = tz;
        hourly = false;
        yrNoUrlAtribution = null;
        yrNoUrl = null;
        yrNoUrlString = null;
    }

    public YrNoForecastProvider(TimeZone tz, ForecastDao forecastDao, String countryName, String adminName1,
                                String toponymName, boolean hourly) throws MalformedURLException
    {
        super(forecastDao);
        this.tz = tz;
        this.hourly = hourly;
        yrNoUrl = createUrl(countryName, adminName1, toponymName, hourly);
        yrNoUrlString = yrNoUrl.toString();
        // Keeps the URL up to, but not including, its last slash, e.g.
        // .../Norway/Oslo/Oslo/forecast.xml becomes .../Norway/Oslo/Oslo.
        yrNoUrlAtribution =
                Utl.toURL(yrNoUrlString.substring(0, yrNoUrlString.lastIndexOf('/')));
    }

    @Override
    public TimeSeries parse(String forecastText) throws WxDataException
    {
        try
        {
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // keep external entities out of the downloaded document
            try
            {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch(SAXException ignored)
            {
            }
            // A new handler per call is needed because the handler accumulates forecasts, location
            // and issue date; reusing one would mix documents.
            YrNoForecastSaxHandler handler = new YrNoForecastSaxHandler();

            xr.setContentHandler(handler);

            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(forecastText));
            xr.parse(inStream);
            return handler.createTimeSeries(tz, new DataSource(yrNoUrlAtribution, DataSource.Type.YrNo));
        }
        catch(Exception e)
        {
            // Parser setup errors, SAX errors and runtime errors raised in the handler, such as a
            // missing attribute or an unset wind direction, all surface as WxDataException.
            throw new WxDataException(e);
        }
    }

    @Override
    protected URL getUrl()
    {
        return yrNoUrl;
    }

    protected URL getAttributionUrl()
    {
        return yrNoUrlAtribution;
    }

    @Override
    public String getType()
    {
        return hourly ? TYPE_HOURLY : TYPE_EXTENDED;
    }

    @Override
    public String getLocation()
    {
        return yrNoUrlString != null ? yrNoUrlString : "unknown";
    }

    @Override
    public TimeSet getReleaseSchedule()
    {
        return issueTimeSet;
    }

    /**
     * Always probes the extended, non-hourly URL. A bad URL, a failed download, an empty body, a
     * parse error or a series without data each give false.
     */
    public boolean isDataAvailable(String countryName, String adminName1, String toponymName)
    {
        URL url;
        try
        {
            url = createUrl(countryName, adminName1, toponymName, false);
        }
        catch(MalformedURLException e)
        {
            Bug.minor(this, e, "Could not create valid yr.no url from:" + adminName1 + "," + toponymName);
            return false;
        }

        boolean result = true;
        String data;
        try
        {
            data = Utl.downloadUrl(3, url);
        }
        catch(DownloadException e)
        {
            Bug.minor(this, e, "no data available for:" + url);
            return false;
        }

        if(data == null || data.length() <= 0)
            result = false;
        else
        {
            TimeSeries ts;
            try
            {
                ts = parse(data);
            }
            catch(WxDataException e)
            {
                return false;
            }

            if(ts == null || !ts.hasData())
                result = false;
        }

        return result;
    }

    public static URL createUrl(String countryName, String adminName1, String toponymName, boolean hourly)
            throws MalformedURLException
    {
        String urlPattern = hourly ? URL_PATTERN_HOURLY : URL_PATTERN;
        // A null or empty admin name becomes "Other", which is then looked up in adminNameRewrite
        // like any other name.
        if((adminName1 == null) || (adminName1.length() == 0))
            adminName1 = "Other";
        if(adminNameRewrite.containsKey(adminName1))
            adminName1 = adminNameRewrite.get(adminName1);
        // A null country becomes an empty string, so the country segment of the path is left
        // empty.
        if(countryName == null)
            countryName = "";
        if(countryNameRewrite.containsKey(countryName))
            countryName = countryNameRewrite.get(countryName);
        // Locale.US keeps formatting independent of the device locale. Every whitespace character
        // in any of the three names becomes an underscore, e.g. "United Kingdom", "England", "New
        // York" gives .../United_Kingdom/England/New_York/forecast.xml.
        return Utl.toURL(
                String.format(Locale.US, urlPattern, countryName, adminName1, toponymName).replaceAll("\\s", "_"));
    }
}
