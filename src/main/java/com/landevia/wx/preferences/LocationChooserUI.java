/*
 * Drives the two-step place picker shown inside the activity's locationSearchContainer.
 * startCountrySearch attaches the inflated chooser view and loads every country into the country
 * dropdown; choosing a country sets selectedCountry. startAreaSearch then runs PlaceSearch for the
 * typed text within that country. Choosing a place checks that a forecast exists, and only then
 * passes it to ChooseLocationActivity.foundGeonamesLocation. Both tasks set currentTask so the
 * single progress dialog cancels whichever started last, and stop cancels both.
 */
package com.landevia.wx.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.landevia.wx.R;
import com.landevia.wx.geonames.GeonamesApi;
import com.landevia.wx.geonames.GeonamesCountry;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.util.AndUtl;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.Utl;

public class LocationChooserUI {

    private ProgressDialog progressDialog;
    private ChooseLocationActivity activity;
    /**
     * Read on PlaceSearch's background thread; while it is null, the search is not limited to a
     * country.
     */
    protected GeonamesCountry selectedCountry;
    /**
     * The task the progress dialog's cancel acts on; each task sets it in onPreExecute.
     */
    private AsyncTask<?, ?, ?> currentTask;
    private CountrySearch countrySearch;
    private PlaceSearch placeSearch;
    private View inflatedView;
    private AutoCompleteTextView placeAutoComplete;
    private AutoCompleteTextView countryAutoComplete;

    public LocationChooserUI(ChooseLocationActivity activity) {
        this.activity = activity;
        this.init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it is attached to the activity's container only in
        // startCountrySearch.
        inflatedView = inflater.inflate(R.layout.location_search_choose, null);
        countryAutoComplete = (AutoCompleteTextView) inflatedView
                .findViewById(R.id.searchCustomCountryAutoComplete);
        countryAutoComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                countryAutoComplete.showDropDown();
            }
        });
        // Both a selection listener and a click listener are set, so a choice made with keys or by
        // touch is handled the same way.
        countryAutoComplete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moving focus to the place field takes the user on to the second step.
                selectedCountry = (GeonamesCountry) parent.getItemAtPosition(position);
                placeAutoComplete.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        countryAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCountry = (GeonamesCountry) parent.getItemAtPosition(position);
                placeAutoComplete.requestFocus();
            }
        });
        placeAutoComplete = (AutoCompleteTextView) inflatedView.findViewById(R.id.searchCustomPlaceAutoComplete);
        placeAutoComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                placeAutoComplete.showDropDown();
            }
        });
        placeAutoComplete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GeonamesPlace selectedPlace = (GeonamesPlace) parent.getItemAtPosition(position);
                notifyPlaceSelected(selectedPlace);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        placeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeonamesPlace selectedPlace = (GeonamesPlace) parent.getItemAtPosition(position);
                notifyPlaceSelected(selectedPlace);
            }
        });
    }

    /**
     * A new finder is made for each selection, and its forecast check runs synchronously inside
     * this listener. Without a forecast, only a toast appears and the activity is not told. The
     * keyboard is hidden in both cases.
     */
    private void notifyPlaceSelected(GeonamesPlace selectedPlace) {
        GeonamesLocationFinder locationFinder = new GeonamesLocationFinder();
        if (locationFinder.isDataAvailable(selectedPlace)) {
            activity.foundGeonamesLocation(selectedPlace);
        } else {
            Toast.makeText(activity,
                    "Sorry there is no forecast available for " + selectedPlace.toponymName, Toast.LENGTH_LONG)
                    .show();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(placeAutoComplete.getApplicationWindowToken(), 0);
    }

    /**
     * AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so no adapter or
     * toast follows a stop.
     */
    public void stop() {
        if (countrySearch != null) {
            countrySearch.cancel(true);
        }
        if (placeSearch != null) {
            placeSearch.cancel(true);
        }
    }

    private void showProgressDialogue() {
        // The earlier dialog is passed in and replaced by whatever AndUtl returns, so one field
        // holds the spinner for both tasks.
        progressDialog = AndUtl.showProgressSpinner(progressDialog, activity);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancels whichever task most recently stored itself in currentTask.
                currentTask.cancel(true);
            }
        });
    }

    public void startCountrySearch() {
        ViewGroup locationSearchContainer = (ViewGroup) activity.findViewById(R.id.locationSearchContainer);
        // Clearing first keeps addView from throwing IllegalStateException if this runs again on
        // the same instance while inflatedView still has this container as its parent.
        locationSearchContainer.removeAllViews();
        locationSearchContainer.addView(inflatedView);

        countrySearch = new CountrySearch();
        countrySearch.execute();
    }

    public void startAreaSearch() {
        // Empty or whitespace-only text shows a hint instead of starting a search; for example,
        // two spaces trim to length 0.
        String searchText = placeAutoComplete.getText().toString();
        if (searchText == null || searchText.trim().length() == 0) {
            Toast.makeText(activity, "Please enter something in the Location text field.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            placeSearch = new PlaceSearch();
            // The new task replaces the reference that stop cancels; an earlier place search still
            // running is not cancelled here.
            placeSearch.execute(searchText);
        }
    }

    class CountrySearch extends AsyncTask<Void, Void, GeonamesCountry[]> {

        String errorMessage;
        long startTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            currentTask = this;
            showProgressDialogue();
        }

        @Override
        protected GeonamesCountry[] doInBackground(Void... params) {
            GeonamesCountry[] result = null;
            try {
                startTime = System.currentTimeMillis();
                // A DownloadException leaves result null and sets errorMessage, which
                // onPostExecute reads on the UI thread.
                result = new GeonamesApi().findAllCountries();
            } catch (DownloadException e) {
                errorMessage = "Network error";
                Bug.minor(this, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GeonamesCountry[] result) {
            try {
                if (this.isCancelled()) {
                    return;
                }
                super.onPostExecute(result);
                // A non-null but empty array still sets an empty adapter and shows no message; a
                // null result with no recorded error shows Not found.
                if (result != null) {
                    ArrayAdapter<GeonamesCountry> adapter = new ArrayAdapter<GeonamesCountry>(activity,
                            android.R.layout.simple_dropdown_item_1line, result);
                    countryAutoComplete.setAdapter(adapter);
                } else {
                    String text = errorMessage == null ? "Not found" : errorMessage;
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                }
            } catch (Throwable t) {
                Bug.major(this, t, "Got exception rendering location after search");
            } finally {
                // Dismissing in finally removes the spinner even when building the adapter throws.
                if (!this.isCancelled()) {
                    AndUtl.dismissProgressSpinner(progressDialog);
                }
            }
        }

    }

    class PlaceSearch extends AsyncTask<Object, Void, GeonamesPlace[]> {

        String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            currentTask = this;
            showProgressDialogue();
        }

        @Override
        protected GeonamesPlace[] doInBackground(Object... params) {
            GeonamesPlace[] result = null;
            String location = null;
            String countryCode = null;
            try {
                // Only a String argument is searched; anything else returns null and ends as No
                // places found.
                if (params[0] instanceof String) {
                    location = (String) params[0];
                    // Without a chosen country the code is an empty string; the value comes from
                    // the user's last country choice.
                    countryCode = selectedCountry != null ? selectedCountry.countryCode : "";
                    result = new GeonamesApi().findPopulatedPlaceFuzzy(countryCode, location);
                }
            } catch (DownloadException e) {
                errorMessage = "Network error";
                Bug.minor(this, e, errorMessage);
            } catch (Exception e) {
                // The message names both inputs; for example, location Oslo with code NO gives
                // "Failed to find location for :Oslo and NO".
                errorMessage = "Failed to find location for :" + location + " and " + countryCode;
                Bug.major(this, e, errorMessage);
            }
            return result;
        }

        @Override
        protected void onPostExecute(GeonamesPlace[] result) {
            try {
                if (!this.isCancelled()) {
                    super.onPostExecute(result);
                    AndUtl.dismissProgressSpinner(progressDialog);
                    if (result != null && result.length > 0) {
                        ArrayAdapter<GeonamesPlace> adapter = new ArrayAdapter<GeonamesPlace>(activity,
                                android.R.layout.simple_dropdown_item_1line, result);
                        placeAutoComplete.setAdapter(adapter);
                        placeAutoComplete.requestFocus();
                        placeAutoComplete.showDropDown();
                    } else {
                        // When the search succeeds but finds nothing, errorMessage stays null, so
                        // the event label becomes error:null.
                        String text = errorMessage == null ? "No places found" : errorMessage;
                        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                        Utl.track("LocationChooser", "PlaceSearch", "error:" + errorMessage, 0);
                    }
                }
            } catch (Throwable t) {
                Bug.major(this, t, "Got exception rendering location after search");
            }
        }
    }

}
