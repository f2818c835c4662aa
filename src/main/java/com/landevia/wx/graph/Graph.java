/*
 * Turns lists of Forecast entries into series that can be plotted. Each create method reads
 * temperature or rainfall from each entry and keeps a running minimum and maximum. Where a reading
 * is missing, it adds the INT_NO_DATA or FLOAT_NO_DATA marker, so that positions stay aligned with
 * the forecast list. toArray and toArrayFloat then turn such a list into a two-row float array of
 * index and value, and map the marker to NaN. The two markers are shared static instances, and the
 * array conversions find them by identity.
 */
package com.landevia.wx.graph;

import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.Unit;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.Forecast;

import java.util.ArrayList;
import java.util.List;

public class Graph {
    /**
     * Holds separate day-maximum and night-minimum lists. minValue and maxValue span both lists,
     * and they keep their starting extremes if no reading is found.
     */
    public static class MinMaxSeries {
        public List<Integer> maxSeries = new ArrayList<Integer>();
        public List<Integer> minSeries = new ArrayList<Integer>();
        public int minValue = Integer.MAX_VALUE;
        public int maxValue = Integer.MIN_VALUE;
    }

    public static class NumSeries<T> {
        public T maxValue;
        public T minValue;
        public List<T> series = new ArrayList<T>();
    }

    /**
     * Markers added in place of missing readings. The toArray methods recognise them by object
     * identity, so these same instances must be the ones added.
     */
    public static Integer INT_NO_DATA = new Integer ( -99999 );
    public static Float FLOAT_NO_DATA = new Float ( -99999 );

    /**
     * Row 0 holds the index as the x value and row 1 holds the value; for [12, INT_NO_DATA, 15]
     * the result is x {0, 1, 2} and y {12, NaN, 15}.
     */
    public static float[][] toArray ( final List<Integer> in ) {
        //does not add NO_DATA
        final float[][] a = new float[ 2 ][ in.size() ];//remember float only!
        for ( int i = 0; i < in.size(); i++ ) {
            a[ 0 ][ i ] = i;
            // This is an identity test against the shared marker, not a numeric comparison.
            if ( in.get ( i ) != INT_NO_DATA ) {
                a[ 1 ][ i ] = in.get ( i );
            } else {
                a[ 1 ][ i ] = Float.NaN;
            }
        }
        return a;
    }

    public static float[][] toArrayFloat ( final List<Float> in ) {
        //does not add NO_DATA
        final float[][] a = new float[ 2 ][ in.size() ];//remember float only!
        for ( int i = 0; i < in.size(); i++ ) {
            a[ 0 ][ i ] = i;
            if ( in.get ( i ) != FLOAT_NO_DATA ) {
                a[ 1 ][ i ] = in.get ( i );
            } else {
                a[ 1 ][ i ] = Float.NaN;
            }
        }
        return a;
    }

    /**
     * Night entries feed minSeries with their minimum and day entries feed maxSeries with their
     * maximum, so the two lists grow alternately.
     */
    public static MinMaxSeries createMinMaxTempSeries (
            final List<Forecast> forecasts,
            final WxAppPreferences prefs ) {
        final MinMaxSeries series = new MinMaxSeries();
        if ( forecasts == null || forecasts.isEmpty() ) {
            return series;
        }
        boolean first = true;
        for ( final Forecast f : forecasts ) {
            final Air a = f.getAir();
            if ( f.isLocalNightime() ) {
                final Integer temp = a.getMinTemperatureInt ( prefs.getTemperatureUnit() );
                if ( temp != null ) {
                    series.minValue = Math.min ( temp, series.minValue );
                    series.maxValue = Math.max ( temp, series.maxValue );
                    series.minSeries.add ( temp );
                } else {
                    series.minSeries.add ( INT_NO_DATA );
                }
                // Until a forecast entry has been seen, each night entry also puts a marker in
                // maxSeries, which pushes later day values one slot along; for a forecast list of
                // night, day, night, day, maxSeries is [marker, d1, d2] and minSeries is [n1, n2].
                if ( first ) {
                    series.maxSeries.add ( INT_NO_DATA );
                }
            } else {
                final Integer temp = a.getMaxTemperatureInt ( prefs.getTemperatureUnit() );
                if ( temp != null ) {
                    series.minValue = Math.min ( temp, series.minValue );
                    series.maxValue = Math.max ( temp, series.maxValue );
                    series.maxSeries.add ( temp );
                } else {
                    series.maxSeries.add ( INT_NO_DATA );
                }
            }
            // first turns false only at an entry whose isForecast() is true, so every earlier
            // night entry keeps padding maxSeries.
            if ( f.isForecast() ) {
                first = false;
            }
        }
        return series;
    }

    public static NumSeries<Integer> createTempSeries (
            final List<Forecast> forecasts,
            final WxAppPreferences prefs ) {
        final NumSeries<Integer> series = new NumSeries<Integer>();
        if ( forecasts == null || forecasts.isEmpty() ) {
            return series;
        }
        for ( final Forecast f : forecasts ) {
            final Air a = f.getAir();
            final Double temperature = a.getTemperature ( prefs.getTemperatureUnit() );
            if ( temperature == null ) {
                series.series.add ( INT_NO_DATA );
                continue;
            }
            // intValue truncates toward zero, so 21.8 becomes 21 and -2.7 becomes -2.
            final int t = temperature.intValue();
            // maxValue stays null until the first present reading, which seeds both bounds; a list
            // with every reading missing leaves both bounds null.
            if ( series.maxValue == null ) {
                series.maxValue = series.minValue = t;
            }
            series.maxValue = Math.max ( series.maxValue, t );
            series.minValue = Math.min ( series.minValue, t );
            series.series.add ( t );
        }
        return series;
    }

    public static NumSeries<Float> createRainSeries ( final List<Forecast> forecasts,
                                                      final WxAppPreferences prefs ) {
        final NumSeries<Float> series = new NumSeries<Float>();
        if ( forecasts == null || forecasts.isEmpty() ) {
            return series;
        }
        for ( final Forecast f : forecasts ) {
            // Rain is always read in millimetres; prefs is not consulted in this method.
            final Double rainfall = f.getRainfall ( Unit.MM );
            if ( rainfall == null ) {
                series.series.add ( FLOAT_NO_DATA );
                continue;
            }
            final float rain = rainfall.floatValue();
            if ( series.maxValue == null ) {
                series.maxValue = series.minValue = rain;
            }
            series.maxValue = Math.max ( series.maxValue, rain );
            series.minValue = Math.min ( series.minValue, rain );
            series.series.add ( rain );
        }
        return series;
    }
}
