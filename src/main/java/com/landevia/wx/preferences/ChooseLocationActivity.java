/*
 * Lets the user pick a place, then saves it together with the nearest weather station that has
 * data. Each onResume rebuilds the layout through init, loads the stored location into the shared
 * fields and starts the country list in LocationChooserUI. When that UI reports a place with a
 * forecast through foundGeonamesLocation, AirportSearch looks for an airport in the background.
 * Its onPostExecute then saves a WxLocation and finishes the activity. geonamesLocation and
 * closestAirport are shared between the stored values, the UI callback and the task. Every step
 * records an event under a category that depends on the MODE extra.
 */
package com.landevia.wx.preferences;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.landevia.wx.R;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.taf.Airport;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;
import com.landevia.wx.wxdata.util.Utl;

public class ChooseLocationActivity extends TrackedActivity {
    // passed in via intent
    public static final String MODE = "MODE";
    /**
     * Only this mode changes behaviour, switching the tracking prefix to Initial; MODE_STANDARD or
     * a missing extra keeps InApp.
     */
    public static final String MODE_INITIAL_CHOOSE = "MODE_ONLY_CHOOSE";
    public static final String MODE_STANDARD = "MODE_STANDARD";

    /**
     * Used as the progress dialog text during AirportSearch and reused in its error toast.
     */
    private static final String SEARCHING_FOR_AIRPORT_TEXT = "Searching for nearest weather station...";
    private WxAppPreferences preferences;
    private GeonamesPlace geonamesLocation;
    private Airport closestAirport;
    private LocationChooserUI locationChooserUI;
    private GeonamesPlace searchResult = null;
    private AirportSearch airportSearch;
    /**
     * Shared with AirportSearch so that onPause and onCancelled can set its cancel flag while the
     * airport loop runs.
     */
    private GeonamesLocationFinder locationFinder = new GeonamesLocationFinder();
    private String activityNamePrefix = "InApp";
    /**
     * Set just before a finish that the activity starts itself, so onPause can tell it apart from
     * any other finishing exit.
     */
    private boolean controlledFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup is done in onResume through init, so the layout and listeners are built again each
        // time the activity comes to the front.
        super.onCreate(savedInstanceState);
    }

    private void init() {
        try {
            // Reading the extra first decides the category for every later track call, including
            // the created event just below.
            String mode = getIntent().getStringExtra(MODE);
            if (MODE_INITIAL_CHOOSE.equals(mode)) {
                activityNamePrefix = "Initial";
            }
            track("created");
            if (L.dbg()) {
                L.dbg(activityNamePrefix + " Searching for location");
            }
            // Must come before the findViewById calls below and before
            // LocationChooserUI.startCountrySearch, which look up views in this layout.
            setContentView(R.layout.location_search);
            locationChooserUI = new LocationChooserUI(this);
            preferences = new WxAppPreferences(this);

            Button searchButton = (Button) this.findViewById(R.id.locationSearchButton);
            searchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    locationChooserUI.startAreaSearch();
                }
            });

            Button cancelButton = (Button) this.findViewById(R.id.locationCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    track("cancelled");
                    controlledFinish();
                }
            });

        } catch (Throwable t) {
            Bug.major(this, t, "Failed to set up SelectLocationActivity");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
        // Earlier saved values seed the shared fields; a newly found place and airport search
        // result replace them.
        WxLocation wxLocation = preferences.getWxLocation();
        if (wxLocation != null) {
            geonamesLocation = wxLocation.location;
            closestAirport = wxLocation.nearbyAirport;
        }
        try {
            locationChooserUI.startCountrySearch();
            // don't startAirportSearch
        } catch (Throwable t) {
            Bug.major(this, t, "Failed onResume SelectLocationActivity");
        }
    }

    /**
     * Replaces any earlier task reference, so onPause and isWorking only see the latest search;
     * the search radius is fixed inside doInBackground.
     */
    private void startAirportSearch() {
        airportSearch = new AirportSearch();
        airportSearch.addProgressDialog(SEARCHING_FOR_AIRPORT_TEXT, this, false);
        airportSearch.execute(geonamesLocation);
    }

    /**
     * Builds a WxLocation from the chosen place and the airport, turns on nearby-airport use when
     * WxLocation judges the airport useful, and stores it. A null airport still saves the place
     * alone; with no place, nothing is saved and only an event is recorded.
     */
    private void saveLocationPreference() {
        if (L.dbg()) {
            L.dbg("Save location" + searchResult);
        }

        if (geonamesLocation != null) {
            preferences = new WxAppPreferences(this);
            if (closestAirport != null) {
                closestAirport.sanitizeValues();
                track("airportSearch", "nearby airport available");
            } else {
                track("airportSearch", "nearby airport not available");
            }
            WxLocation newLocation = new WxLocation(geonamesLocation, closestAirport);
            if (newLocation.isAirportUseful()) {
                newLocation.setUseNearbyAirport(true);
            }
            preferences.saveWxLocation(newLocation);
            track("saveLocation", "saved ok");
        } else {
            track("saveLocation", "no location choosen");
        }

    }

    private void track(String action) {
        track(action, "", 0);
    }

    private void track(String action, String label) {
        track(action, label, 0);
    }

    /**
     * All track overloads end here with the category from getCategory; for example, prefix Initial
     * gives InitialSelectLocationActivity.
     */
    private void track(String action, String label, int value) {
        Utl.track(getCategory(), action, label, value);

    }

    private String getCategory() {
        return activityNamePrefix + "SelectLocationActivity";
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationChooserUI != null) {
            locationChooserUI.stop();
        }
        // airportSearch stays null until a place is found, so before that only the chooser tasks
        // are stopped.
        if (airportSearch != null) {
            airportSearch.cancel(true);
            // onCancelled runs only once the background work ends, so the loop is stopped here.
            locationFinder.cancel();
        }
        // A finish not started through controlledFinish is recorded as its own event.
        if (isFinishing() && !controlledFinish) {
            track("uncontrolled exit");
        }
        // Sends the tracker's queued events while the activity is pausing.
        EasyTracker.getTracker().dispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by LocationChooserUI only after the place passed the forecast availability check.
     */
    public void foundGeonamesLocation(GeonamesPlace result) {
        // The place must be stored first, because startAirportSearch passes geonamesLocation to
        // the task.
        this.geonamesLocation = result;
        this.startAirportSearch();
    }

    /**
     * Runs the airport lookup off the UI thread and shows each progress string as the dialog
     * title. Unless cancelled, it saves and finishes in onPostExecute.
     */
    class AirportSearch extends MyAsyncTask<GeonamesPlace, String, Airport> {
        long startTime = 0;

        @Override
        protected Airport doInBackground(GeonamesPlace... params) {
            GeonamesPlace place = params[0];
            startTime = System.currentTimeMillis();
            // The radius is 40 km, so farther airports are never tried. The listener forwards each
            // message through publishProgress so it reaches the UI thread.
            return locationFinder.getValidatedClosestAirport(place.lat, place.lng, 40,
                    new SearchProgressListener() {

                        @Override
                        public void progress(String message) {
                            publishProgress(message);
                        }
                    });
        }

        @Override
        protected void onProgressUpdate(String... values) {
            getProgressDialog().setTitle(values[0]);
        }

        @Override
        protected void onPostExecute(Airport result) {
            // A cancelled task skips saving and finishing entirely.
            if (!isCancelled()) {
                closestAirport = result;
                // After an error the place is still saved with whatever airport came back, and the
                // activity still finishes.
                if (this.isError()) {
                    track("airportSearch", "error", Utl.elapsedTimeSeconds(startTime));
                    Toast.makeText(ChooseLocationActivity.this,
                            "Error while " + SEARCHING_FOR_AIRPORT_TEXT, Toast.LENGTH_LONG).show();
                } else {
                    // A null result without error means no airport qualified, so the place is
                    // saved without one.
                    if (result == null) {
                        track("airportSearch", "none found", Utl.elapsedTimeSeconds(startTime));
                    }
                }
                ChooseLocationActivity.this.saveLocationPreference();
                ChooseLocationActivity.this.controlledFinish();
            }
        }

        @Override
        protected void onCancelled() {
            // Sets the finder's flag so the airport loop stops at its next check.
            locationFinder.cancel();
        }

    }

    /**
     * False before any place is chosen, since airportSearch is still null then.
     */
    public boolean isWorking() {
        return airportSearch != null && airportSearch.isWorking();
    }

    /**
     * The flag must be set before finish so that onPause, which finish triggers, sees it.
     */
    private void controlledFinish() {
        controlledFinish = true;
        this.finish();
    }
}
