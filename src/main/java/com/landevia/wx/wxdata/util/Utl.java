/*
 * Static helpers for the weather code: null-tolerant number conversions, text formatting of
 * temperatures and strings, great-circle distance, JSON through one shared Gson instance, Android
 * alert dialogs and analytics events. The two network paths retry in loops. The short downloadUrl
 * overload passes a null accepter to the full one, which opens each URL in turn, reads the body
 * through readStream and lets an optional DataAccepter reject it. downloadImage retries a single
 * URL and decodes a Bitmap. After their loops, both turn a 401–499 response into
 * Download400Exception and other failures into DownloadException carrying the last exception; the
 * Gson field is the only shared state.
 */
package com.landevia.wx.wxdata.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Random utility methods.
 */
public class Utl
{
     /**
      * Mean Earth radius in kilometres, so greatCircleDistHaversine returns kilometres.
      */
     private static final int EARTH_RADIUS_KM = 6371;
     /**
      * Gson instances are thread-safe, so this one instance serves every toJson and fromJson call.
      */
     private static Gson gson = new Gson();

    /**
     * Rounds half up through Math.round on the double value, e.g. 2.5 gives 3 and -2.5 gives -2;
     * null stays null rather than becoming 0.
     */
    public static Integer nullSafeIntegerRnd(Number val)
    {
        Integer result;
        if (val != null)
        {
            result = (int) Math.round(val.doubleValue());
        } else
        {
            result = null;
        }
        return result;
    }

    public static Double nullSafeDouble(Number val)
    {
        Double result;
        if (val != null)
        {
            result = val.doubleValue();
        } else
        {
            result = null;
        }
        return result;
    }

    /**
     * Like nullSafeDouble, except that a null value yields defaultVal instead of null.
     */
    public static Double safeDouble(Number val, Double defaultVal)
    {
        Double result;
        if (val != null)
        {
            result = val.doubleValue();
        } else
        {
            result = defaultVal; //may be null
        }
        return result;
    }

    /**
     * Read the input stream and return the text as a string.
     * @param in
     * @return
     * @throws IOException 
     */
    public static String readStream(final InputStream in)
            throws IOException
    {
        // Text is read in 1048-char chunks and appended until read returns -1; an
        // InputStreamReader built without a charset decodes with the platform default. The stream
        // is not closed here, so callers close it, as downloadUrl does in its finally block.
        final char[] copyBuffer = new char[1048];
        final StringBuffer s = new StringBuffer();
        final InputStreamReader r = new InputStreamReader(new BufferedInputStream(in, 8000));

        for (;;)
        {
            int bytesRead = r.read(copyBuffer);

            if (bytesRead == -1)
            {
                break;
            }
            s.append(copyBuffer, 0, bytesRead);
        }
        return s.toString();
    }

    public static String downloadUrl(final int tries, final URL... url)
            throws DownloadException
    {
        return downloadUrl(tries, null, url);
    }

    /**
     * Parsing through URI first and taking toASCIIString percent-encodes non-ASCII characters,
     * e.g. an é in the path becomes %C3%A9. Any failure, including URISyntaxException or a null
     * string, is rethrown as MalformedURLException carrying the original error's text.
     */
    public static URL toURL(String url) throws MalformedURLException
    {
        final String urlString;
        try
        {
            urlString = new URI(url).toASCIIString();
        }
        catch (final Exception e)
        {
            throw new MalformedURLException(e.toString());
        }
        return new URL(urlString);
    }

    /**
     * Lets a caller reject a body that downloaded without error; returning false makes downloadUrl
     * discard it and go on to the next attempt.
     */
    public static interface DataAccepter
    {
        boolean accept(String data);
    }

    /**
     * Makes at most tries attempts in total, cycling through the URLs: with tries 3 and two URLs
     * the order is url[0], url[1], url[0]. The loop ends on the first accepted body. If nothing is
     * accepted, a 401–499 code seen on any attempt takes precedence over other errors. An earlier
     * exception is still thrown even when the last attempt was a clean rejection. Null is returned
     * only when no attempt threw, which includes tries of zero or less.
     */
    public static String downloadUrl(final int tries, DataAccepter accepter, final URL... url)
            throws DownloadException
    {
        String data = null;
        Exception lastException = null;
        int count = 0;
        int responseCode = -1;
        boolean response400Error = false;
        int urlIndex = 0;
        while (data == null && count < tries)
        {
            count++;
            URLConnection connection = null;
            try
            {
                if (L.dbg())
                {
                    L.dbg("Download attempt (" + count + "): " + url[urlIndex]);
                }
                connection = url[urlIndex].openConnection();
                // Connect and read timeouts of 10 s each turn a stalled server into a
                // SocketTimeoutException, which the catch below counts as a failed attempt.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                final InputStream in = connection.getInputStream();
                try
                {
                    data = Utl.readStream(in);
                    // A rejected body is logged and set back to null, which keeps the loop going
                    // and advances to the next URL below.
                    if (accepter != null)
                    {
                        boolean isAcceptable = accepter.accept(data);
                        if (!isAcceptable)
                        {
                            L.inf("not accepting data:" + data);
                            data = null;
                        }
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch (final Exception e)
            {
                // Each failure is swallowed here so the loop can retry; only the most recent one
                // is kept for the exception thrown after the loop.
                lastException = e;
                System.out.println("swallowing exception");
                if (connection != null)
                {
                    try
                    {
                        // The response code is read after the failure so a client-error status can
                        // be told apart from a network error; if reading it throws, the inner
                        // catch ignores that.
                        if (connection instanceof HttpURLConnection)
                        {
                            responseCode = ((HttpURLConnection) connection).getResponseCode();
                            // Codes 401 to 499 set the flag; 400 itself does not, since the test
                            // is strictly greater than 400.
                            if (responseCode > 400 && responseCode < 500) // 400 errors - no retry
                            {
                                response400Error = true;
                            }
                            ((HttpURLConnection)connection).disconnect();
                        }
                    }
                    catch (final Exception ex2)
                    {
                        // Do nothing
                    }
                }
            }
            // Rotating after every failed or rejected attempt means each retry targets a different
            // URL, and wrapping to 0 lets tries exceed the number of URLs.
            if (data == null)
            {
                //try the next URL
                urlIndex++;
                if (urlIndex >= url.length)
                {
                    urlIndex = 0;
                }
            }
        }
        if (data == null)
        {
            if (response400Error)
            {
                throw new Download400Exception(responseCode);
            } else if (lastException != null)
            {
                String urlToString = "null";
                if (url != null)
                {
                    urlToString = Arrays.toString(url);
                }
                throw new DownloadException("Exception downloading url:" + urlToString,
                                              lastException);
            }
        }
        return data;
    }

    public static String emptyIfNull(String string)
    {
        if (string == null)
        {
            return "";
        }
        return string;
    }

    /**
     * Null means no value: if both are present the larger wins, if one is null the other is
     * returned, and two nulls give null, e.g. safeMax(null, 3.0) is 3.0 and safeMax(2.0, null) is
     * 2.0.
     */
    public static Double safeMax(Double d1, Double d2)
    {
        if (d1 == null)
        {
            //do nothing;
        } else
        {
            if (d2 == null)
            {
                d2 = d1;
            } else
            {
                d2 = Math.max(d1, d2);
            }
        }
        return d2;
    }

    /**
     * Same null rules as safeMax but with Math.min, e.g. safeMin(4.0, 1.5) is 1.5 and safeMin(4.0,
     * null) is 4.0.
     */
    public static Double safeMin(Double d1, Double d2)
    {
        if (d1 == null)
        {
            //do nothing;
        } else
        {
            if (d2 == null)
            {
                d2 = d1;
            } else
            {
                d2 = Math.min(d1, d2);
            }
        }
        return d2;
    }

    /**
     * Builds and shows the dialog at once, so it needs a Context that can show dialogs, normally
     * on the UI thread. A throwable without a message appears as the text null.
     */
    public static void alertSomethingBadHappened(Throwable t, Context c)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage("Something bad happened :( " + t.getMessage());
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static String toTextTemp(Double temperatureC, Unit toUnit)
    {
        final String result;
        if (temperatureC != null)
        {
            // The value is converted to toUnit and rounded, with the name as suffix. For example,
            // 21.5 in C gives "22°C" and 20 in F gives "68°F".
            result = Math.round(Unit.convert(temperatureC, Unit.C, toUnit)) + "\u00B0" + toUnit.name();
        } else
        {
            result = "-";
        }
        return result;
    }

    /**
     * With temperature 20 and dewpoint 15 the spread is 5, giving 100 - 25 = 75, and equal values
     * give 100. The result is not clamped, so a spread above 20 goes negative, and -1 signals that
     * either input was null.
     */
    public static int approxRelativeHumidity(Double temperatureC, Double dewpointC)
    {
        final int result;
        if (temperatureC != null && dewpointC != null)
        {
            //100 - 5 * (temp -dew point)
            result = Math.round(100 - 5 * (temperatureC.floatValue() - dewpointC.floatValue()));
        } else
        {
            result = -1;
        }

        return result;
    }

    /**
     * Inputs are decimal degrees. As a check, one degree of latitude along a meridian gives 6371 ×
     * π/180 ≈ 111.2 km.
     */
    public static double greatCircleDistHaversine(double latDegrees1, double lonDegrees1,
                                                double latDegrees2, double lonDegrees2)
    {
        double dLat = Math.toRadians(latDegrees2 - latDegrees1); // Difference between latitudes in radians
        double dLon = Math.toRadians(lonDegrees2 - lonDegrees1); // Difference between longitudes in radians

        // The deltas above were taken from the degree values, so these conversions must stay after
        // them; only the cosine terms use the radian latitudes.
        latDegrees1 = Math.toRadians(latDegrees1);
        latDegrees2 = Math.toRadians(latDegrees2);

        //@formatter:off
        /*
         * A = sin²(ΔlatDegrees/2) + cos(lat1).cos(lat2).sin²(longitudeDegrees/2)
         * C = 2.atan2(√a, √(1−a))
         * d = R.c
         */
     // @formatter:on
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2)
                * Math.sin(dLon / 2) * Math.cos(latDegrees1) * Math.cos(latDegrees2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }

    /**
     * Each text goes through Double.parseDouble, so bad text throws NumberFormatException and null
     * throws NullPointerException before any distance is computed.
     */
    public static double greatCircleDistHaversine(String latDegrees1, String lonDegrees1,
                                                String latDegrees2, String lonDegrees2)
    {
        return greatCircleDistHaversine(Double.parseDouble(latDegrees1),
                                                   Double.parseDouble(lonDegrees1),
                                                   Double.parseDouble(latDegrees2),
                                                   Double.parseDouble(lonDegrees2));
    }

    public static String toJson(Object obj)
    {
        return gson.toJson(obj);
    }

    /**
     * Malformed JSON becomes an unchecked RuntimeException whose message carries the full input
     * text, so callers need no checked handling.
     */
    public static <T> T fromJson(String text, Class<T> classOf)
    {
        try
        {
        return gson.fromJson(text, classOf);
        } catch (JsonSyntaxException e)
        {
            throw new RuntimeException("Could not parse json from text:" + text);
        }
    }


/**
 * Lowercases the whole text, then capitalizes each letter that starts the string or follows
 * whitespace. Only whitespace sets the flag and only a letter clears it, so punctuation and digits
 * pass through unchanged: "NEW york-city" gives "New York-city" and "3RD st" gives "3Rd St".
 */
public static String toCamelCase(String string)
{
    final String result;
    
    if (string != null)
    {
        final StringBuffer sb = new StringBuffer(string.toLowerCase());
        boolean capitalize = true;
        for (int i=0;i<sb.length();i++)
        {
            final char c = sb.charAt(i);
            if (Character.isWhitespace(c))
            {
                capitalize = true;
            } else if (Character.isLetter(c))
            {
                if (capitalize)
                {
                    sb.setCharAt(i, Character.toTitleCase(sb.charAt(i)));
                    capitalize = false;
                }
            }
        }
        result = sb.toString();
    } else
    {
        result = null;
    }
    return result;
}

    /**
     * startTime must be a System.currentTimeMillis reading; integer division drops the fraction,
     * so 1999 ms gives 0.
     */
    public static int elapsedTimeSeconds(final long startTime)
    {
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    public static int elapsedTimeMs(final long startTime)
    {
        // The long difference is cast to int, which holds up to about 24.8 days of milliseconds.
        return (int) (System.currentTimeMillis() - startTime);
    }

    public static String stripCrWs(String string)
    {
        final String result;
        if (string == null)
        {
            result = null;
        } else
        {
            // Newlines become | before the whitespace collapse, since \s+ would otherwise fold
            // them into spaces: "a\r\nb  c" gives "a|b c".
            result = string.replaceAll("\n", "|").replaceAll("\r", "").replaceAll("\\s+", " ");
        }
        return result;
    }

    /** strip out crs and left and right angle brackets */
    public static String stripCharGA(String string)
    {
        final String result;
        if (string == null)
        {
            result = null;
        } else
        {
            // Same steps as stripCrWs, after which round brackets become angle brackets, so
            // "f(x)\n" gives "f<x>|".
            result = string.replace('\n', '|').replaceAll("\r", "").replaceAll("\\s+", " ").replace('(', '<').replace(')', '>');
        }
        return result;
    }

    /**
     * Makes up to three attempts on one URL, ending early on a decoded bitmap or a 401–499
     * response. A failed openConnection uses up an attempt and skips the rest of it.
     * BitmapFactory.decodeStream returns null for bytes it cannot decode, which counts as a retry
     * without an exception, so three such results return null.
     */
    public static Bitmap downloadImage(URL url)
            throws DownloadException
    {
        Bitmap data = null;
        Exception lastException = null;
        int count = 0;
        int responseCode = -1;
        boolean response400Error = false;
        while (!response400Error && data == null && count < 3)
        {
            count++;
            URLConnection connection = null;
            try
            {
                connection = url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
            }
            catch (final Exception e)
            {
                lastException = e;
                continue;
            }
            try
            {
                try
                {
                    final InputStream in = connection.getInputStream();
                    try
                    {
                        data = BitmapFactory.decodeStream(in);
                    }
                    finally
                    {
                        in.close();
                    }
                }
                finally
                {
                    // check the response after every attempt
                    if (connection instanceof HttpURLConnection)
                    {
                        // Because this runs in finally, a client-error code ends the loop even
                        // when reading threw, and a failure of getResponseCode itself lands in the
                        // outer catch as this attempt's exception.
                        responseCode = ((HttpURLConnection) connection).getResponseCode();
                        if (responseCode > 400 && responseCode < 500) // 400 errors - no retry
                        {
                            response400Error = true;
                        }
                        ((HttpURLConnection)connection).disconnect();
                    }
                }
            }
            catch (final Exception e)
            {
                lastException = e;
            }
        }
        // The loop exits as soon as the flag is set, so when it is set it decides the outcome,
        // ahead of the data check.
        if (response400Error)
        {
            throw new Download400Exception(responseCode);
        } else if (data == null)
        {
            if (lastException != null)
            {
                String urlToString = "null";
                if (url != null)
                {
                    urlToString = url.toString();
                }
                throw new DownloadException("Exception downloading url:" + urlToString,
                                              lastException);
            }
        }
        return data;
    }

    /**
     * Logs the event for debugging and records it with the tracker; sending is left to the
     * tracker.
     */
    public static void track(final String category, final String action, final String label, final int value)
    {
        if (L.dbg())
        {
            L.dbg("EVENT: " + category + " " + action + " " + label + " " + value);
        }
        EasyTracker.getTracker().trackEvent(category, action, label, value);
    }

    public static void trackAndDispatch(final String category, final String action, final String label, final int value)
    {
        if (L.dbg())
        {
            L.dbg("EVENT: " + category + " " + action + " " + label + " " + value);
        }
        EasyTracker.getTracker().trackEvent(category, action, label, value);
        // The dispatch call asks the tracker to send queued events right away.
        EasyTracker.getTracker().dispatch();
    }

    public static void trackDispatch()
    {
        EasyTracker.getTracker().dispatch();
    }

    /**
     * Pairs a throwable with a message prefix; checkAlert reads both package-private fields
     * directly.
     */
    public static class ErrorEvent
    {
        Throwable t;
        String msg;
        
        public ErrorEvent(Throwable t, String msg)
        {
            this.t = t;
            this.msg = msg;
        }
    
    }
    
    /**
     * A null event shows nothing. The text is msg followed directly by the throwable's message
     * with no separator, and e.t must not be null.
     */
    public static void checkAlert(Context c, ErrorEvent e)
    {
        if (e != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            String message = e.msg + e.t.getMessage();
            builder.setMessage(message);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
