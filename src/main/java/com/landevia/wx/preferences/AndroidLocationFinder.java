/*
 * Finds the device position and turns it into a validated place with an optional nearby airport.
 * The constructor may take the newest last known fix and subscribes this object to
 * network-provider updates. onLocationChanged keeps the best update in a volatile field, which
 * findLocation polls from a worker thread. findLocation then validates the chosen coordinates
 * through GeonamesLocationFinder, and findWxLocation adds the closest validated airport. cancel
 * sets a volatile flag checked between steps and cancels the Geonames lookups, so a search stops
 * at its next check.
 */
package com.landevia.wx.preferences;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.taf.Airport;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.Utl;

import java.util.ArrayList;
import java.util.List;

public class AndroidLocationFinder implements LocationListener {
    /**
     * Age limit for using the last known fix without waiting for updates.
     */
    static final private long TEN_MIN = 1000 * 60 * 10;
    final static private int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * The poll loop gives up after 30 s with no update. After 5 s it takes any update; before then
     * it takes only one with accuracy under 2000 metres.
     */
    static private final long MAX_WAIT_FOR_ANY_FIX = 30 * 1000L;
    static private final long MAX_WAIT_FOR_ACCURATE_FIX = 5 * 1000L;


    private Context context;
    /**
     * Written by onLocationChanged on the thread that delivers updates and read by the polling
     * thread, hence volatile.
     */
    private volatile Location latestBestLocationUpdate;
    private Location lastKnownLocation;
    private boolean networkProviderEnabled;
    private GeonamesPlace result = null;
    private GeonamesLocationFinder locationFinder;
    private volatile boolean isCancelled;
    private LocationManager locationManager;


    public AndroidLocationFinder ( final Context ctx, final boolean useLastKnownLocation ) {
        networkProviderEnabled = false;
        context = ctx;
        locationManager = ( LocationManager ) context.getSystemService ( Context.LOCATION_SERVICE );
        // Only when asked; otherwise lastKnownLocation stays null and findLocation must wait for a
        // live update.
        if ( useLastKnownLocation ) {
            lastKnownLocation = getLastKnownLocation();
        }
        if ( L.dbg() ) {
            L.dbg ( "Last known location:" + lastKnownLocation );
        }
        // Updates are requested with zero minimum time and distance, so every network fix reaches
        // onLocationChanged. If the provider is off, networkProviderEnabled stays false and
        // findLocation can only use a fresh last known fix.
        if ( locationManager.isProviderEnabled ( LocationManager.NETWORK_PROVIDER ) ) {
            locationManager.requestLocationUpdates ( LocationManager.NETWORK_PROVIDER, 0, 0, this );
            networkProviderEnabled = true;
        }
        locationFinder = new GeonamesLocationFinder();
    }

    /**
     * Picks the newest non-null fix, by fix time, among the network, GPS and passive providers;
     * returns null if all three are null.
     */
    private Location getLastKnownLocation() {
        final List<Location> locations = new ArrayList<Location> ( 3 );
        locations.add ( locationManager.getLastKnownLocation ( LocationManager.NETWORK_PROVIDER ) );
        locations.add ( locationManager.getLastKnownLocation ( LocationManager.GPS_PROVIDER ) );
        locations.add ( locationManager.getLastKnownLocation ( LocationManager.PASSIVE_PROVIDER ) );
        Location bestLocation = null;
        for ( final Location location : locations ) {
            // A null first entry is replaced by whatever comes next, so a null never wins over a
            // real fix.
            if ( bestLocation == null ) {
                bestLocation = location;
            } else if ( location != null ) {
                if ( bestLocation.getTime() < location.getTime() ) {
                    bestLocation = location;
                }
            }
        }
        return bestLocation;
    }

    /**
     * Sets the flag that the poll loop checks every 100 ms and cancels the Geonames lookups.
     */
    public void cancel() {
        isCancelled = true;
        locationFinder.cancel();
    }

    /**
     * Undoes the update registration made in the constructor.
     */
    public void stopListeningForUpdates() {
        locationManager.removeUpdates ( this );
    }

    public WxLocation findWxLocation ( final SearchProgressListener listener ) throws NoNetworkAvailableException, NoLocationFoundException, DownloadException, NoLocationServicesException {
        WxLocation wxLocation = null;
        final GeonamesPlace place = findLocation ( listener );
        // After cancellation, or when no place was validated, the airport lookup is skipped and
        // null is returned.
        if ( !isCancelled && place != null ) {
            //now find out if the any of the wx stations are close enough to use
            final int closestStationThreshold = 40;
            // 40 is passed as the distance limit for the closest station.
            final Airport airport = locationFinder.getValidatedClosestAirport ( place.lat, place.lng, closestStationThreshold, listener );
            if ( !isCancelled ) {
                wxLocation = new WxLocation(place, airport);

                // The airport is switched on only when WxLocation judges it useful.
                if ( wxLocation.isAirportUseful() ) {
                    wxLocation.setUseNearbyAirport ( true );
                }
            }
        }
        return wxLocation;
    }

    /**
     * Throws NoNetworkAvailableException before any waiting if AppState reports the device
     * offline.
     */
    public GeonamesPlace findLocation ( final SearchProgressListener listener ) throws NoNetworkAvailableException, NoLocationFoundException, DownloadException, NoLocationServicesException {
        Utl.track ( "AndroidLocationFinder", "networkPosition", "started", 0 );
        final long startTime = System.currentTimeMillis();
        AppState.checkOnline ( context );
        if ( !AppState.isOnline() ) {
            throw new NoNetworkAvailableException ( "A network connection is required in order to set your location" );
        }

        final long start = System.currentTimeMillis();
        if ( L.dbg() ) {
            L.dbg ( "Finding a location..." );
        }
        Location retrievedLocation = null;
        // A last known fix under ten minutes old with accuracy under 2000 skips the wait.
        // Otherwise the search needs the network provider, and without it the search ends here
        // even if an older fix exists.
        if ( lastKnownLocation != null &&
                ( start - lastKnownLocation.getTime() ) < TEN_MIN &&
                lastKnownLocation.hasAccuracy() &&
                lastKnownLocation.getAccuracy() < 2000 ) {
            retrievedLocation = lastKnownLocation;
        } else if ( !networkProviderEnabled ) {
            //no usable last location:
            Utl.track ( "AndroidLocationFinder", "networkPosition", "abort <network location not enabled>", 0 );
            throw new NoLocationServicesException ( "Network Location not enabled." );
        }

        // Example: an update with accuracy 3000 arriving at 1 s is held until 5 s and then taken;
        // one with accuracy 50 arriving at 2 s is taken at once; with no update at all the loop
        // ends after 30 s.
        while ( retrievedLocation == null ) {
            if ( isCancelled ) {
                return null;
            }
            final long elapsedTime = System.currentTimeMillis() - start;
            if ( elapsedTime > MAX_WAIT_FOR_ANY_FIX ) {
                break;
            } else if ( latestBestLocationUpdate != null ) {
                if ( elapsedTime >= MAX_WAIT_FOR_ACCURATE_FIX ) {
                    if ( latestBestLocationUpdate != null ) {
                        retrievedLocation = latestBestLocationUpdate;
                    }
                    break;
                } else {
                    if ( latestBestLocationUpdate.hasAccuracy() &&
                            latestBestLocationUpdate.getAccuracy() < 2000 ) {
                        retrievedLocation = latestBestLocationUpdate;
                        break;
                    }
                }
            }
            try {
                Thread.sleep ( 100 );
            } catch ( final InterruptedException e ) {
                if ( L.dbg() ) {
                    L.dbg ( "Interrupted during location search" );
                }
                return null;
            }
        }
        // Falls back to the last known fix whatever its age; it is null unless the constructor was
        // asked to use it.
        if ( retrievedLocation == null ) {
            retrievedLocation = lastKnownLocation;
        }
        if ( retrievedLocation == null ) {
            Utl.track ( "AndroidLocationFinder", "networkPosition", "abort (no fix)", Utl.elapsedTimeSeconds ( startTime ) );
            throw new NoLocationFoundException ( "Location not found." );
        }
        Utl.track ( "AndroidLocationFinder", "networkPosition", "completed", Utl.elapsedTimeSeconds ( startTime ) );
        // Two progress calls mark the end of positioning and the end of validation.
        if ( listener != null ) {
            listener.progress ( null );
        }
        if ( L.dbg() ) {
            L.dbg ( "Testing a location: " + retrievedLocation );
        }
        // The coordinates go through Geonames validation with 100 as the third argument, and its
        // result, possibly null, is returned.
        final GeonamesPlace validatedLocation = locationFinder.getValidatedLocation ( retrievedLocation.getLatitude(), retrievedLocation.getLongitude(), 100 );
        if ( listener != null ) {
            listener.progress ( null );
        }
        return validatedLocation;
    }


    @Override
    public void onLocationChanged ( final Location location ) {
        if ( L.dbg() ) {
            L.dbg ( "Got location" + location );
        }
        // Keeps the current best unless isBetterLocation prefers the new fix.
        if ( isBetterLocation ( location, latestBestLocationUpdate ) ) {
            latestBestLocationUpdate = location;
        }
    }

    @Override
    public void onProviderDisabled ( final String provider ) {
    }

    @Override
    public void onProviderEnabled ( final String provider ) {

    }

    @Override
    public void onStatusChanged ( final String provider, final int status, final Bundle extras ) {
    }

    public GeonamesPlace getResult() {
        return result;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     * @return true if first param is better
     */
    protected static boolean isBetterLocation ( final Location location, final Location currentBestLocation ) {
        if ( currentBestLocation == null ) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        final boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if ( isSignificantlyNewer ) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if ( isSignificantlyOlder ) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        final int accuracyDelta = ( int ) ( location.getAccuracy() - currentBestLocation.getAccuracy() );
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        final boolean isFromSameProvider = isSameProvider ( location.getProvider(),
                currentBestLocation.getProvider() );

        // Determine location quality using a combination of timeliness and accuracy
        if ( isMoreAccurate ) {
            return true;
        } else if ( isNewer && !isLessAccurate ) {
            return true;
        } else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider ) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider ( final String provider1, final String provider2 ) {
        // Null-tolerant equality: two null providers count as the same.
        return provider1 == null ? provider2 == null : provider1.equals ( provider2 );
    }


}
