/*
 * Loads a bundled CSV of yr.no places into memory and answers radius searches over it.
 * loadPlaceFile reads each line as a geonames id, latitude, longitude and URL, replacing any
 * earlier list. getNearbyPlaces then scans every place and keeps those closer than the radius,
 * pairing each with its distance. Until loadPlaceFile runs, searches return an empty list.
 */
package com.landevia.wx.wxdata.yrno;

import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.Utl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

public class YrNoPlacesParser
{
    private ArrayList<YrNoPlace> places = new ArrayList<YrNoPlace>();

    public void loadPlaceFile()
    {
        // Resolved relative to this class's package.
        InputStream in = getClass().getResourceAsStream("yr-no-places-min.csv");
        BufferedReader fileReader = new BufferedReader(new InputStreamReader(in));

        places = new ArrayList<YrNoPlace>();

        Scanner s = new Scanner(fileReader);
        // Both commas and newlines split tokens, so each line yields id, lat, lon and URL in turn.
        s.useDelimiter(Pattern.compile(",|\n"));
        // The file writes decimals with a dot, whatever the device's language.
        s.useLocale(Locale.US);
        int count = 0;
        while(s.hasNext())
        {
            places.add(
                    new YrNoPlace(s.nextInt(), s
                            .nextDouble(), s.nextDouble(), s.next()));
            // Consumes the rest of the line, dropping any columns after the URL, so the next
            // nextInt starts on a new line.
            if(s.hasNext())
                s.nextLine();
            count++;
        }
        s.close();

        if(L.dbg())
            L.dbg("Parsed " + count + " places from yr.no data file.");
    }

    public List<YrNoPlaceSearchResult> getNearbyPlaces(double lat, double lon, int radiusKm)
    {
        List<YrNoPlaceSearchResult> nearbyPlaces = new ArrayList<YrNoPlaceSearchResult>();
        for(YrNoPlace place : this.places)
        {
            double distance = Utl.greatCircleDistHaversine(lat, lon, place.lat, place.lon);
            // Uses a strict comparison, so a place exactly at the radius is excluded. Results keep
            // file order and are not sorted by distance.
            if(distance < radiusKm)
                nearbyPlaces.add(new YrNoPlaceSearchResult(place, distance));
        }

        return nearbyPlaces;
    }

    public List<YrNoPlace> getPlaces()
    {
        // Returns the live list, not a copy; a later loadPlaceFile assigns a new list instead of
        // clearing this one.
        return this.places;
    }

    public static class YrNoPlace
    {
        public static String URL_BASE = "http://www.yr.no/place/";
        private int geonamesId;
        private double lat;
        private double lon;
        private String url;

        public YrNoPlace(int geonamesId, double lat, double lon, String url)
        {
            super();
            this.geonamesId = geonamesId;
            this.lat = lat;
            this.lon = lon;
            this.url = url;
        }

        public int getGeonamesId()
        {
            return this.geonamesId;
        }

        public double getLat()
        {
            return this.lat;
        }

        public double getLon()
        {
            return this.lon;
        }

        public String getUrl()
        {
            // Only \n is a token delimiter, so a CRLF file leaves \r in the token; this strips it
            // here, while toString still shows the raw value.
            return url.replace("\n", "").replace("\r", "");
        }

        @Override
        public String toString()
        {
            return "YrNoPlace [geonamesId=" + this.geonamesId + ", lat=" + this.lat + ", lon=" + this.lon + ", url=" +
                   this.url + "]";
        }
    }

    public static class YrNoPlaceSearchResult
    {
        public YrNoPlace place;
        /**
         * The value computed by getNearbyPlaces, which was below the radius passed to that search.
         */
        public double distanceKm;

        public YrNoPlaceSearchResult(YrNoPlace place, double distanceKm)
        {
            this.place = place;
            this.distanceKm = distanceKm;
        }
    }
}
