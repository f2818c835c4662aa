/*
 * Finds places and weather stations that actually have data behind them. Place lookups go to
 * GeonamesApi, and each candidate is checked with YrNoForecastProvider. The airport path loads
 * nearby ICAO stations, sorts them by distance and probes METAR and then TAF until one fits. A
 * volatile cancelled flag is shared between the calling thread and the searching thread, and
 * lazyInit clears it at the start of each airport search. Each step records timing events through
 * Utl.track.
 */
package com.landevia.wx.preferences;

import com.landevia.wx.geonames.GeonamesApi;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.metar.MetarObservationProvider;
import com.landevia.wx.wxdata.taf.Airport;
import com.landevia.wx.wxdata.taf.NoaaIcaoLocationsParser;
import com.landevia.wx.wxdata.taf.TafForecastProvider;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.yrno.YrNoForecastProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeonamesLocationFinder {

    private GeonamesApi geonames = new GeonamesApi();
    private YrNoForecastProvider yrNoForecastProvider = new YrNoForecastProvider();
    private MetarObservationProvider metarObsProvider = new MetarObservationProvider();
    /**
     * Created on the first airport search and kept for later ones.
     */
    private NoaaIcaoLocationsParser icaoLocations;
    /**
     * Volatile because cancel is called from the UI thread while the airport loop reads the flag
     * on a background thread.
     */
    private volatile boolean cancelled;

    private void lazyInit() {
        // Because the flag is reset here, a cancel issued before a search starts has no effect;
        // only a cancel during the search stops it.
        this.cancelled = false;
        if (this.icaoLocations == null) {
            icaoLocations = new NoaaIcaoLocationsParser();
        }
    }

    /**
     * Fetches up to 20 nearby places in one call, whatever maxResults is, then checks them in
     * order until maxResults pass. For example, maxResults 1 with places A (no forecast) and B
     * (forecast) returns [B] after 2 tries. The limit is checked only after adding, so maxResults
     * 0 still returns the first valid place. With no valid place, the result is an empty list.
     */
    public List<GeonamesPlace> getValidatedLocations(double lat, double lon, int radiusKm, int maxResults)
            throws DownloadException {
        long startTime = System.currentTimeMillis();
        Utl.track("LocationFinder", "getValidatedLocations", "started", 0);
        List<GeonamesPlace> validPlaces = new ArrayList<GeonamesPlace>();
        GeonamesPlace[] places = findLocations(lat, lon, radiusKm, 20);
        int count = 0;
        int tries = 0;
        for (GeonamesPlace place : places) {
            tries++;
            // Each place costs one isDataAvailable call, so a run makes up to 20 of them.
            if (isDataAvailable(place)) {
                validPlaces.add(place);
                count++;
                if (count >= maxResults) {
                    Utl.track("LocationFinder", "getValidatedLocations", "completed after " + tries + " tries.",
                            Utl.elapsedTimeSeconds(startTime));
                    return validPlaces;
                }
            } else if (L.dbg()) {
                L.dbg("Test location failed for place:" + place);
            }
        }
        Utl.track("LocationFinder", "getValidatedLocations", "giving up after " + tries + " tries.",
                Utl.elapsedTimeSeconds(startTime));
        return validPlaces;
    }

    /**
     * Returns the first valid place, or null when none pass.
     */
    public GeonamesPlace getValidatedLocation(double lat, double lon, int radiusKm) throws DownloadException {
        List<GeonamesPlace> locations = this.getValidatedLocations(lat, lon, radiusKm, 1);
        return locations != null && !locations.isEmpty() ? locations.get(0) : null;
    }

    public GeonamesPlace[] findLocations(double lat, double lon, int radiusKm, int maxResults)
            throws DownloadException {
        return geonames.findNearbyPlaceName(lat, lon, radiusKm, maxResults);
    }

    /**
     * Asks the forecast provider by country, first-level admin name and toponym name, and reports
     * elapsed milliseconds with each event; a success records two events, the second naming the
     * place.
     */
    public boolean isDataAvailable(GeonamesPlace place) {
        long startTime = System.currentTimeMillis();
        Utl.track("LocationFinder", "yrNoDataAvailable", "started.", 0);

        boolean dataAvailable = yrNoForecastProvider.isDataAvailable(place.countryName, place.adminName1,
                place.toponymName);

        if (dataAvailable) {

            Utl.track("LocationFinder", "yrNoDataAvailable", "success", Utl.elapsedTimeMs(startTime));
            Utl.track("LocationFinder", "yrNoDataAvailable", "success: " + place.toTextShort(),
                    Utl.elapsedTimeMs(startTime));
        } else {

            Utl.track("LocationFinder", "yrNoDataAvailable", "failed: " + place.toTextShort(),
                    Utl.elapsedTimeMs(startTime));
        }
        return dataAvailable;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Returns null when the station list is null or empty, or when no station within radiusKm has
     * METAR. progressListener is called once per tried airport, so it must not be null. The timer
     * prints in finally even if the lookup throws.
     */
    public Airport getValidatedClosestAirport(double lat, double lon, int radiusKm,
            SearchProgressListener progressListener) {
        PerfTimer t = new PerfTimer("Searching for nearest Airport within " + radiusKm + " km of " + lat + ", " + lon);
        long startTime = System.currentTimeMillis();
        Utl.track("LocationFinder", "getValidatedClosestAirport", "started", 0);
        Airport result = null;
        try {
            // Must precede the lookup: it creates the station parser on first use and clears any
            // earlier cancel.
            this.lazyInit();
            List<Airport> nearbyAirports = icaoLocations.getNearbyPlaces(lat, lon, radiusKm);
            if (nearbyAirports != null && !nearbyAirports.isEmpty()) {
                // Ascending distance is required, because the loop in
                // getAirportWithMetarPreferrablyTaf stops at the first airport beyond the radius;
                // null entries compare lower than any airport.
                Collections.sort(nearbyAirports, new Comparator<Airport>() {

                    @Override
                    public int compare(Airport a1, Airport a2) {
                        if (a1 == null && a2 == null) {
                            return 0;
                        } else if (a1 == null) {
                            return -1;
                        } else if (a2 == null) {
                            return 1;
                        }
                        // Boxing a1's distance lets Double.compareTo order the values, e.g. 3.2 km
                        // before 7.5 km.
                        return new Double(a1.getDistanceKm()).compareTo(a2.getDistanceKm());
                    }
                });

                result = this.getAirportWithMetarPreferrablyTaf(radiusKm, nearbyAirports, progressListener);
                if (result != null) {
                    // Here the event value is the distance truncated to whole km, not elapsed
                    // time.
                    Utl.track("LocationFinder", "getValidatedClosestAirport", "success:" + result.getIcaoCode(),
                            (int) result.getDistanceKm());
                    result.sanitizeValues();
                    if (L.dbg()) {
                        L.dbg("Found good airport:" + result);
                    }
                } else {
                    Utl.track("LocationFinder", "getValidatedClosestAirport", "none found",
                            Utl.elapsedTimeMs(startTime));
                    if (L.dbg()) {
                        L.dbg("Found no airports.");
                    }
                }
            }

        } finally {
            t.printTime();
        }
        return result;
    }

    /**
     * Walks airports nearest first, checking each one's METAR. The first with METAR is kept, and
     * the loop stops at the first with both METAR and a TAF.
     */
    private Airport getAirportWithMetarPreferrablyTaf(int radiusKm, List<Airport> nearbyAirports,
            SearchProgressListener progressListener) {
        Airport metarResult = null;
        Airport tafResult = null;
        boolean metarAvailable = false;

        // start with the closest airport till we find one with usable metar,
        // then keep going through the following airports until one has a
        // usable taf.
        if (L.dbg()) {
            L.dbg("Got " + nearbyAirports.size() + " airports within " + radiusKm + " km.");
        }
        // Example with radius 40: A at 2 km has no METAR and is passed over. B at 5 km has METAR
        // but no TAF and becomes metarResult. C at 8 km has both and ends the loop, so C is
        // returned.
        for (Airport airport : nearbyAirports) {
            // Checked before each airport and again before the TAF request, so a cancel takes
            // effect after at most the request in progress.
            if (cancelled) {
                break;
            }
            if (L.dbg()) {
                L.dbg("Trying airport:" + airport);
            }
            // sanitizeValues returns the airport itself, so the short name comes from the cleaned
            // values.
            progressListener.progress("Trying: " + airport.sanitizeValues().getShortName() + " ...");
            // Since the list is sorted, the first airport beyond radiusKm means all later ones are
            // too, and the loop ends.
            if (airport.getDistanceKm() <= radiusKm) {
                // Reassigned for each airport, so the TAF request runs only for airports that have
                // METAR themselves.
                metarAvailable = this.metarObsProvider.isDataAvailable(airport.getIcaoCode());
                if (metarAvailable && metarResult == null) {
                    metarResult = airport;
                }
                if (metarAvailable) {
                    airport.setMetarAvailable(true);

                    if (cancelled) {
                        break;
                    }

                    TafForecastProvider tafProvider = new TafForecastProvider(airport.getIcaoCode());
                    boolean tafAvailable = tafProvider.isDataAvailable();
                    if (tafAvailable) {
                        airport.setTafAvailable(tafAvailable);
                        tafResult = airport;
                        // stop at the first airport with a usable taf
                        break;
                    }
                }
            } else {
                break;
            }
        }

        // If no airport had a TAF, the nearest with METAR is returned. It is null only when no
        // airport had METAR.
        return tafResult == null ? metarResult : tafResult;

    }

}
