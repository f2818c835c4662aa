/*
 * Supplies METAR observations for a single ICAO station. The main constructor builds two source
 * URLs once: a NOAA station text file with the code upper-cased, and an ADDS query page with the
 * code as given. getUrl reports the first of these as the data source. parseObs turns downloaded
 * text into an observation through Metar, or into an empty forecast when the text is null.
 * isDataAvailable chains URL building, download, parseObs and a freshness check for any station
 * code, and reports the outcome as a boolean instead of throwing.
 */
package com.landevia.wx.wxdata.metar;

import com.landevia.wx.wxdata.ForecastDao;
import com.landevia.wx.wxdata.ObservationProviderBase;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.util.WxDataException;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MetarObservationProvider
    extends ObservationProviderBase
{
    private static String ADDS_METAR_URL_BASE =
        "http://aviationweather.gov/adds/tafs/" +
            "?station_ids=%s&std_trans=standard&submit_both=Get+TAFs+and+METARs";

    private static String NOAA_METAR_URL_BASE =
        "http://weather.noaa.gov/pub/data/observations/metar/stations/%s.TXT";

    private String icaoCode;
    protected URL[] noaaMetarUrls;

    public MetarObservationProvider(
        TimeZone tz, ForecastDao forecastDao, String icaoCode)
    {
        super(forecastDao, tz);
        this.icaoCode = icaoCode;
        try
        {
            noaaMetarUrls = createUrl(icaoCode);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is rethrown unchecked, so this constructor fails outright instead of
            // leaving the URL array null.
            throw new RuntimeException(e);
        }
    }

    /**
     * Leaves icaoCode and the URL array null, so getUrl and getLocation return null.
     */
    public MetarObservationProvider()
    {
        super(null, TimeZone.getTimeZone("UTC"));
    }

    /**
     * Element 0 is the NOAA URL and element 1 the ADDS URL; getUrl relies on that order.
     */
    public static URL[] createUrl(String icaoCode)
        throws MalformedURLException
    {
        return new URL[]{
            Utl.toURL(String.format(
                Locale.US, NOAA_METAR_URL_BASE, icaoCode.toUpperCase())),
            Utl.toURL(String.format(
                Locale.US, ADDS_METAR_URL_BASE, icaoCode)),
        };
    }

    public static URL createUrlNoaa(String icaoCode)
        throws MalformedURLException
    {
        return Utl.toURL(String.format(
            Locale.US, NOAA_METAR_URL_BASE, icaoCode.toUpperCase()));
    }

    @Override
    public String getType() { return "METAR"; }

    @Override
    public Forecast parseObs(String forecastText) throws WxDataException
    {
        Forecast forecast;
        // Null text yields an empty forecast whose validity starts and ends at the current time.
        if (forecastText == null)
        {
            long now = UtcDate.now().getTime();
            forecast = Forecast.empty(
                new ValidityPeriod(now, now),
                new DataSource(
                    getUrl(), DataSource.Type.Metar), tz);
        }
        else
        {
            forecast = new Metar(
                forecastText, tz,
                new DataSource(
                    getUrl(), DataSource.Type.Metar)).getObservation();
        }
        return forecast;
    }

    @Override
    protected URL getUrl()
    {
        // Returns null when the array was never set, as with the no-arg constructor.
        return noaaMetarUrls != null && noaaMetarUrls.length > 0 ?
            noaaMetarUrls[0] : null;
    }

    @Override
    public String getLocation()
    {
        return icaoCode;
    }

    /**
     * The icaoCode parameter may differ from this provider's own code, but the parsed observation
     * still names this provider's URL as its source. A bad URL, a failed download or a parse error
     * each returns false instead of propagating.
     */
    public boolean isDataAvailable(String icaoCode)
    {
        boolean available = true;
        URL[] urls;
        try
        {
            urls = createUrl(icaoCode);
        }
        catch (MalformedURLException e)
        {
            Bug.major(
                this, e, "Could not create valid noaa metar url from:" + icaoCode);
            return false;
        }
        String data;
        try
        {
            data = Utl.downloadUrl(3, urls);
        }
        catch (DownloadException e)
        {
            Bug.minor(this, e);
            return false;
        }
        if (data != null && data.length() > 0)
        {
            Forecast forecast;
            try
            {
                forecast = parseObs(data);
            }
            catch (WxDataException e)
            {
                return false;
            }

            UtcDate now = UtcDate.now();
            // The window is built by shifting now back two hours and forward one hour. An
            // observation whose validity ValidityPeriod.contains rejects counts as unavailable, as
            // does one with no data.
            ValidityPeriod allowableValidityRange = new ValidityPeriod(
                now.add(Calendar.HOUR_OF_DAY, -2).getTime(),
                now.add(Calendar.HOUR_OF_DAY, 1).getTime());

            if (forecast == null || !forecast.hasData() ||
                !allowableValidityRange.contains(forecast.getValidity()))
            {
                available = false;
            }
        }
        else
        {
            // Null or empty download text also counts as unavailable.
            available = false;
        }

        return available;
    }
}
