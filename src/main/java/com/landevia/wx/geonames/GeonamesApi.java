/*
 * Queries the GeoNames web service for countries, for the administrative divisions under a
 * country, for populated places by region or by name prefix, and for places near a coordinate.
 * Each public lookup fills a URL template with Locale.US and the user name. It then fetches the
 * text through downloadGeonamesData, which passes the Downloader an accepter that rejects
 * responses carrying an error status. The JSON is parsed into arrays, which are mostly sorted by
 * name. Utl.track records start, success or none-found events with elapsed seconds. The sorted
 * country list is held in a static cache shared by every instance until clearCountriesCache resets
 * it.
 */
package com.landevia.wx.geonames;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.Downloader;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.Utl;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GeonamesApi {

    /**
     * Locale.US in String.format makes %f use a dot, so lat 51.5 becomes "51.500000" on any device
     * locale; %d takes radius and maxRows.
     */
    static String FIND_NEARBY_BASE_URL =
            "http://api.geonames.org/findNearbyPlaceNameJSON?lat=%f&lng=%f&radius=%d&maxRows=%d" +
                    "&style=FULL&lang=en&username=%s";

    static String FIND_COUNTRIES_BASE_URL =
            "http://api.geonames.org/countryInfoJSON?username=%s";

    static String FIND_COUNTRIES_CHILDREN_BASE_URL =
            "http://api.geonames.org/childrenJSON?geonameId=%s&username=%s";

    /**
     * featureClass=P limits results to populated places, and maxRows caps each search at 200 rows.
     */
    static String SEARCH_BASE_URL =
            "http://api.geonames.org/searchJSON?country=%s&adminCode1=%s&featureClass=P" +
                    "&maxRows=200&username=%s&style=FULL";

    /**
     * name_startsWith matches places whose names begin with the given text, within one country.
     */
    static String SEARCH_FUZZY_URL =
            "http://api.geonames.org/searchJSON?country=%s&name_startsWith=%s&featureClass=P" +
                    "&maxRows=200&username=%s&style=FULL&isNameRequired=true";

    private static String user = "YOUR_GEONAMES_USERNAME";

    /**
     * Static, so it is shared by every instance; it is set only after a non-empty result, so an
     * empty or failed lookup downloads again on the next call.
     */
    private static GeonamesCountry[] countriesCache;

    private static GeonamesCountryComparator countryComparator =
            new GeonamesCountryComparator();

    private static GeonamesPlaceNameComparator placeComparator =
            new GeonamesPlaceNameComparator();

    /**
     * After this the next findAllCountries call downloads and sorts the list again.
     */
    protected static void clearCountriesCache() {
        countriesCache = null;
    }

    /**
     * When either side or its name is null this returns 0, so such entries count as equal to
     * anything; String.compareTo orders by character code, so uppercase names sort before
     * lowercase ones.
     */
    public static class GeonamesCountryComparator implements
            Comparator<GeonamesCountry> {
        public int compare(GeonamesCountry p1, GeonamesCountry p2) {
            if ((p1 != null && p1.countryName != null) &&
                    (p2 != null && p2.countryName != null)) {
                return p1.countryName.compareTo(p2.countryName);
            }

            return 0;
        }
    }

    /**
     * Same rule as the country comparator, applied to toponymName.
     */
    public static class GeonamesPlaceNameComparator implements
            Comparator<GeonamesPlace> {
        public int compare(GeonamesPlace p1, GeonamesPlace p2) {
            if ((p1 != null && p1.toponymName != null) && (p2 != null && p2.toponymName != null)) {
                return p1.toponymName.compareTo(p2.toponymName);
            }

            return 0;
        }
    }

    /**
     * A cache hit returns the cached array object itself, so every caller gets the same array.
     */
    public GeonamesCountry[] findAllCountries() throws DownloadException {
        GeonamesCountry[] countries = null;

        if (countriesCache != null) {
            Utl.track("GeonamesApi", "countrySearch", "cache-hit", 0);

            countries = countriesCache;
        } else {
            long startTime = System.currentTimeMillis();
            Utl.track("GeonamesApi", "countrySearch", "started", 0);

            String urlString = String.format(Locale.US, FIND_COUNTRIES_BASE_URL, user);
            String geonamesData = downloadGeonamesData(urlString);
            // An error status gives null here, which skips caching and is returned as is.
            countries = parseCountries(geonamesData, "countrySearch", urlString);

            if (countries != null && countries.length > 0) {
                // Sorting before caching means cache hits are already in name order.
                Arrays.sort(countries, countryComparator);

                countriesCache = countries;

                Utl.track("GeonamesApi", "countrySearch", "success",
                        Utl.elapsedTimeSeconds(startTime));
            } else {
                Utl.track("GeonamesApi", "countrySearch", "none found",
                        Utl.elapsedTimeSeconds(startTime));
            }
        }

        return countries;
    }

    public GeonamesPlace[] findCountryChildrenAdminDivisions(String geonameId)
            throws DownloadException {
        long startTime = System.currentTimeMillis();
        Utl.track("GeonamesApi", "countryChildrenSearch", "started", 0);

        // geonameId goes through URLEncoder.encode(String), which uses the platform default
        // charset.
        String urlString = String.format(Locale.US, FIND_COUNTRIES_CHILDREN_BASE_URL,
                URLEncoder.encode(geonameId), user);
        String geonamesData = downloadGeonamesData(urlString);
        // The timezone check is off, because administrative divisions are kept whether or not they
        // carry a time zone.
        GeonamesPlace[] allPlaces = parsePlaces(
                geonamesData, false, "countryChildrenSearch", urlString);

        if (allPlaces != null && allPlaces.length > 0) {
            GeonamesPlace p;
            List<GeonamesPlace> filteredPlaces =
                    new ArrayList<GeonamesPlace>(allPlaces.length);

            // Keep only administrative divisions (feature class "A").
            for (int i = 0, howMany = allPlaces.length; i < howMany; i++) {
                p = allPlaces[i];

                // equalsIgnoreCase returns false for a null fcl, so places with no feature class
                // are skipped too.
                if ("A".equalsIgnoreCase(p.fcl)) {
                    filteredPlaces.add(p);
                } else {
                    if (L.dbg()) {
                        L.dbg("Skipping geonames place:" + p);
                    }
                }
            }

            Collections.sort(filteredPlaces, placeComparator);

            Utl.track("GeonamesApi", "countryChildrenSearch", "success",
                    Utl.elapsedTimeSeconds(startTime));

            return filteredPlaces.toArray(new GeonamesPlace[filteredPlaces.size()]);
        } else {
            Utl.track("GeonamesApi", "countryChildrenSearch", "none found",
                    Utl.elapsedTimeSeconds(startTime));

            // This is the parsed array itself: null after an error status or a failed URL,
            // otherwise empty.
            return allPlaces;
        }
    }

    public GeonamesPlace[] findPopulatedPlace(String countryCode, String adminCode1)
            throws DownloadException {
        long startTime = System.currentTimeMillis();
        Utl.track("GeonamesApi", "populatedPlaceSearch", "started", 0);

        // A null adminCode1 is sent as an empty parameter rather than the text "null".
        String urlString = String.format(Locale.US, SEARCH_BASE_URL,
                URLEncoder.encode(countryCode), URLEncoder.encode(
                        adminCode1 != null ? adminCode1 : ""), user);
        String geonamesData = downloadGeonamesData(urlString);

        GeonamesPlace[] places =
                parsePlaces(geonamesData, true, "populatedPlaceSearch", urlString);

        Arrays.sort(places, placeComparator);

        if (places != null && places.length > 0) {

            Utl.track("GeonamesApi", "populatedPlaceSearch", "success",
                    Utl.elapsedTimeSeconds(startTime));
        } else {
            Utl.track("GeonamesApi", "populatedPlaceSearch", "none found",
                    Utl.elapsedTimeSeconds(startTime));
        }

        return places;
    }

    public GeonamesPlace[] findPopulatedPlaceFuzzy(String countryCode,
                                                   String placeName) throws DownloadException {
        long startTime = System.currentTimeMillis();
        Utl.track("GeonamesApi", "populatedPlaceFuzzySearch", "started", 0);

        String urlString = String.format(Locale.US, SEARCH_FUZZY_URL,
                URLEncoder.encode(countryCode), URLEncoder.encode(
                        placeName != null ? placeName : ""), user);
        String geonamesData = downloadGeonamesData(urlString);

        GeonamesPlace[] parsedPlaces =
                parsePlaces(geonamesData, true, "populatedPlaceFuzzySearch", urlString);

        // removeNulls turns a null parse result into an empty array, so the sort and the return
        // below never see null.
        GeonamesPlace[] places = removeNulls(parsedPlaces);

        Arrays.sort(places, placeComparator);

        if (places != null && places.length > 0) {
            Utl.track("GeonamesApi", "populatedPlaceFuzzySearch", "success",
                    Utl.elapsedTimeSeconds(startTime));
        } else {
            Utl.track("GeonamesApi", "populatedPlaceFuzzySearch", "none found",
                    Utl.elapsedTimeSeconds(startTime));
        }

        return places;
    }

    /**
     * Returns a copy of the given places without null elements; never returns null.
     */
    private GeonamesPlace[] removeNulls(GeonamesPlace[] places) {
        ArrayList<GeonamesPlace> list = new ArrayList<GeonamesPlace>();

        if (places == null || places.length == 0) {
            return new GeonamesPlace[0];
        } else {
            for (GeonamesPlace p : places) {
                if (p != null) {
                    list.add(p);
                }
            }

            return list.toArray(new GeonamesPlace[list.size()]);
        }
    }

    /**
     * @param urlString The URL to attempt retrieving geonames data from.
     * @return The geonames data, accepted only if it parses to a non-error response;
     * null if the URL could not be created.
     * @throws DownloadException if no data could be retrieved.
     */
    private String downloadGeonamesData(final String urlString) throws DownloadException {
        URL url = null;

        try {
            if (L.dbg()) {
                L.dbg("Querying geonames with url:" + urlString);
            }

            // If building the URL throws, the failure is logged and null is returned instead of an
            // exception, so callers see null data.
            url = Utl.toURL(urlString);
        } catch (Throwable t) {
            Bug.major(this, t, "Could not create geonames url:" + urlString);
            return null;
        }

        // Each response the Downloader receives is handed to the accepter; the 3 is passed through
        // to downloadUrl.
        String geoNamesApiResponse =
                downloader.downloadUrl(url, 3
                        , new Utl.DataAccepter() {

                    // Accepts the response only when parsePlaces does not return null, that is,
                    // when it has no error status; the null tracking label keeps events from these
                    // checks unnamed.
                    public boolean accept(final String response) {
                        return parsePlaces(
                                response, true, null, urlString) != null;
                    }
                });

        // A null result from the Downloader becomes a DownloadException, so a successful return is
        // non-null text.
        if (geoNamesApiResponse == null) {
            throw
                    new DownloadException("Geonames data null:" + urlString);
        }

        return geoNamesApiResponse;
    }

    public GeonamesPlace[] findNearbyPlaceName(
            double lat, double lon, int radius, int maxResults) throws DownloadException {
        long startTime = System.currentTimeMillis();
        Utl.track("GeonamesApi", "findNearbyPlaceName", "started", 0);

        String urlString = String.format(Locale.US, FIND_NEARBY_BASE_URL, lat, lon, radius,
                maxResults, user);

        String geonamesData = downloadGeonamesData(urlString);

        GeonamesPlace[] places = null;

        // Null data happens only when the URL could not be built; then null is returned and no
        // success or none-found event is tracked.
        if (geonamesData != null) {
            places = parsePlaces(geonamesData, true, "findNearbyPlaceName", urlString);

            if (places != null && places.length > 0) {
                Utl.track("GeonamesApi", "findNearbyPlaceName", "success",
                        Utl.elapsedTimeSeconds(startTime));
            } else {
                Utl.track("GeonamesApi", "findNearbyPlaceName", "none found",
                        Utl.elapsedTimeSeconds(startTime));
            }
        }

        return places;
    }

    /**
     * @param geonamesData   Any data can be passed in, it will have error checking
     *                       performed on it.
     * @param checkTimezone  Whether to check for non-null timezones.
     * @param trackCallingBy To provide analytics, e.g. "findNearbyPlaceName".
     * @param url            Printed when necessary.
     * @return null on an error response, otherwise the (possibly empty) places.
     */
    protected static GeonamesPlace[] parsePlaces(final String geonamesData, boolean checkTimezone,
                                                 String trackCallingBy, String url) {
        // Starting from an empty array means a thrown parse failure, or a response with no
        // geonames list, gives an empty result rather than null.
        GeonamesPlace[] result = new GeonamesPlace[0];
        GeonamesPlaces places = null;

        // Keeps the tracking label non-null for the Utl.track call below.
        if (trackCallingBy == null) {
            trackCallingBy = "";
        }

        try {
            places = Utl.fromJson(geonamesData, GeonamesPlaces.class);

            // isError is true for any status other than the not-found codes, and an unparsed
            // (null) object counts as an error too; this is the only path that returns null.
            if (places == null || places.isError()) {
                Utl.track("GeonamesApi", trackCallingBy,
                        "error: " + url +
                                ", response:" + Utl.stripCrWs(geonamesData), 0);

                return null;
            } else if (places.isNotFound()) {
                // Not-found codes 11, 15 and 17 return the empty array directly, without the
                // timezone filter.
                return result;
            } else if (places.geonames != null) {
                result = places.geonames;
            } else {
                Bug.minor(GeonamesApi.class.getCanonicalName(),
                        "Got null places: " + url + ", response:" + Utl.stripCrWs(geonamesData));
            }
        } catch (Throwable t) {
            Bug.major(GeonamesApi.class.getSimpleName(), t,
                    "Could not parse: " + url + ", response:" + Utl.stripCrWs(geonamesData));
        }

        // Keeps only places whose timezone and timeZoneId are both set; for example, 3 parsed
        // places with one lacking a timezone return 2.
        if (checkTimezone) {
            GeonamesPlace p;
            List<GeonamesPlace> placesList = new ArrayList<GeonamesPlace>(result.length);

            for (int i = 0, howMany = result.length; i < howMany; i++) {
                p = result[i];

                if (p.timezone != null && p.timezone.timeZoneId != null) {
                    placesList.add(p);
                }
            }

            result = placesList.toArray(new GeonamesPlace[placesList.size()]);
        }

        return result;
    }

    /**
     * Parses a countries response; unlike parsePlaces it applies no timezone filter.
     */
    protected static GeonamesCountry[] parseCountries(
            final String geonamesData, String trackCallingBy, String url) {
        // As in parsePlaces, an error status gives null (through result) and a thrown parse
        // failure gives an empty array.
        GeonamesCountry[] result = new GeonamesCountry[0];
        GeonamesCountries countries = null;

        if (trackCallingBy == null) {
            trackCallingBy = "";
        }

        try {
            countries = Utl.fromJson(geonamesData, GeonamesCountries.class);

            if (countries == null || countries.isError()) {
                Utl.track("GeonamesApi", trackCallingBy,
                        "error: " + url + ", response:" + Utl.stripCrWs(geonamesData), 0);
                result = null;
            } else if (countries.isNotFound()) {
                // Nothing found: keep the empty array.
            } else if (countries.geonames != null) {
                result = countries.geonames;
            } else {
                Bug.minor(GeonamesApi.class.getCanonicalName(),
                        "Got null places: " + url + ", response:" + Utl.stripCrWs(geonamesData));
            }
        } catch (Throwable t) {
            Bug.major(GeonamesApi.class.getSimpleName(), t, "Could not parse: " + url +
                    ", response:" + Utl.stripCrWs(geonamesData));
        }

        return result;
    }

    /**
     * @param geonamesData May contain geonames data, but it won't make any
     *                     difference here.
     * @return true if the data is null or the geonames response shows a code: 15, false
     * otherwise.
     */
    @SuppressWarnings("unused")
    private static boolean isNotFound(String geonamesData) {
        // String.matches must match the whole text, and "." does not cross line breaks, so a
        // response spread over several lines does not match.
        return geonamesData == null ||
                geonamesData.matches("\\s*\\{\\s*\"status\".*value\\s*:\\s*15.*");
    }

    /**
     * @param geonamesData May contain geonames data, but it won't make any
     *                     difference here.
     * @return True if the data is null or the geonames response shows a status in its response.
     */
    @SuppressWarnings("unused")
    private static boolean isFatalError(String geonamesData) {
        // True for any response whose first key is "status", whatever its value; the same
        // single-line limit applies.
        return geonamesData == null ||
                geonamesData.matches("\\s*\\{\\s*\"status\"\\s*:.*");
    }

    /**
     * setDownloader replaces this instance for every later download made by this object.
     */
    private Downloader downloader = new Downloader();

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }
}
