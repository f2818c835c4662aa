/*
 * Base screen that looks up the device position when it opens, then either saves it or sends the
 * user to manual selection. Each onResume builds the layout, a fresh AndroidLocationFinder and the
 * preferences, then runs a LocationSearch task. Its background step calls findWxLocation and turns
 * the finder's checked exceptions into an ErrorType. onPostExecute then branches on that outcome:
 * it saves the location, shows a dialog, or opens ChooseLocationActivity, and usually finishes
 * through controlledFinish. onPause cancels the finder and the task and dismisses any choice
 * dialog, so each resume starts a new search.
 */
package com.landevia.wx.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.landevia.wx.R;
import com.landevia.wx.wxdata.util.AndUtl;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DownloadException;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;
import com.landevia.wx.wxdata.util.Utl;

abstract class AbstractLocationSearchActivity extends TrackedActivity {
    /**
     * Failure kinds recorded by the background step; each one selects a different branch in
     * onPostExecute.
     */
    enum ErrorType {
        NoNetwork,
        NoPositionFound,
        NoLocationServices,
        NetworkError
    }

    private AndroidLocationFinder phoneLocationFinder;
    private WxAppPreferences preferences;

    private ProgressBar progressBar;
    private LocationSearch locationSearch;
    private Dialog userChoiceDialog;
    /**
     * Set only by controlledFinish, so onPause can tell a finish chosen by this class from one
     * caused elsewhere, such as the back key.
     */
    private boolean controlledFinish = false;


    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init must run before the task starts, because doInBackground uses phoneLocationFinder
        // and saveNonNullLocationAndFinish uses preferences.
        init();
        try {
            locationSearch = new LocationSearch();
            locationSearch.execute();
        } catch ( final Throwable t ) {
            Bug.major ( this, t, "Failed onResume InitialLocationSearchActivity" );
        }
    }

    private void init() {
        try {
            if ( L.dbg() ) {
                L.dbg ( "Searching for location" );
            }
            setContentView();
            progressBar = ( ProgressBar ) findViewById ( R.id.initialLocationSearchProgBar );
            // The finder registers for network location updates while it is built; the flag tells
            // it whether to take the last known fix.
            phoneLocationFinder = new AndroidLocationFinder ( this, isTryReallyHardToGetLocation() );
            preferences = new WxAppPreferences ( this );
        } catch ( final Throwable t ) {
            Bug.major ( this, t, "Failed to set up InitialLocationSearchActivity" );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only exits not made through controlledFinish are tracked here.
        if ( isFinishing() && !controlledFinish ) {
            Utl.track ( getCategory(), "autoDetect", "uncontrolled exit", 0 );
        }
        // Sends queued analytics events before the activity may stop.
        EasyTracker.getTracker().dispatch();
        // Cancelling stops the finder's polling loop, which could otherwise keep the background
        // thread waiting until its time limit.
        if ( phoneLocationFinder != null ) {
            phoneLocationFinder.cancel();
        }
        if ( locationSearch != null ) {
            locationSearch.cancel();
        }
        // The next resume searches again and shows the dialog anew if services are still off.
        if ( userChoiceDialog != null ) {
            userChoiceDialog.dismiss();
        }
    }

    /**
     * Shows the message as a toast, logs it, and opens the chooser; every caller in this class
     * follows with controlledFinish.
     */
    private void startManualLocationSelectActivity ( final String eventMessage ) {
        Utl.track ( getCategory(), "autoDetect", "going to manual: " + eventMessage, 0 );
        Toast.makeText ( this, eventMessage, Toast.LENGTH_LONG ).show();
        // Opens the chooser in its initial mode.
        final Intent chooseLocation = new Intent ( getBaseContext(), ChooseLocationActivity.class );
        chooseLocation.putExtra ( ChooseLocationActivity.MODE, ChooseLocationActivity.MODE_INITIAL_CHOOSE );
        startActivity ( chooseLocation );
    }

    protected abstract void setContentView();

    /**
     * Marks the exit as intended before finishing, so onPause skips the uncontrolled-exit event.
     */
    private void controlledFinish() {
        controlledFinish = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning true also makes the finder consider the last known fix, and it stops the
     * location-services dialog from being dismissed without a choice.
     */
    protected abstract boolean isTryReallyHardToGetLocation();

    protected abstract String getCategory();

    /**
     * Runs one search per resume. Its fields are written on the background thread and read in
     * onPostExecute after that step returns.
     */
    class LocationSearch extends MyAsyncTask<Void, String, WxLocation> {

        private ErrorType error;
        private long startTime = 0;
        boolean completedNormally;

        /**
         * Cancels the task only while it is working, and always cancels the finder too, so a
         * background step waiting in the poll loop returns.
         */
        public void cancel() {
            if ( isWorking() ) {
                super.cancel ( true );
            }
            if ( phoneLocationFinder != null ) {
                phoneLocationFinder.cancel();
            }
        }

        @Override
        protected WxLocation doInBackground ( final Void... v ) {
            try {
                // Reset first; it turns true only when findWxLocation returns without throwing,
                // even if the result is null.
                completedNormally = false;
                startTime = System.currentTimeMillis();
                Utl.track ( getCategory(), "autoDetect", "start", 0 );
                final WxLocation location = phoneLocationFinder.findWxLocation ( new SearchProgressListener () {
                    @Override
                    public void progress ( final String msg ) {
                        // Each progress call moves the bar on by 10 through onProgressUpdate; the
                        // message itself is not passed on.
                        publishProgress ( new String[ 0 ] );//Nothing for now
                    }
                } );

                completedNormally = true;
                return location;
            } catch ( final NoNetworkAvailableException e ) {
                error = ErrorType.NoNetwork;
            } catch ( final NoLocationFoundException e ) {
                error = ErrorType.NoPositionFound;
            } catch ( final DownloadException e ) {
                Bug.minor ( this, e );
                error = ErrorType.NetworkError;
            } catch ( final NoLocationServicesException e ) {
                error = ErrorType.NoLocationServices;
            }
            // Reached only after one of the four caught exceptions, with error set; exceptions of
            // any other kind leave the method with error still null.
            return null;
        }

        @Override
        protected void onProgressUpdate ( final String... values ) {
            progressBar.incrementProgressBy ( 10 );
        }

        @Override
        protected void onPostExecute ( final WxLocation result ) {
            // A cancelled task does nothing here; onCancelled logs it instead.
            if ( !isCancelled() ) {
                try {
                    // Normal completion with a null result means the finder returned no place, so
                    // the user goes to manual selection.
                    if ( completedNormally ) {
                        if ( result != null ) {
                            saveNonNullLocationAndFinish ( result );
                        } else {
                            startManualLocationSelectActivity ( "No nearby location was found." );
                            controlledFinish();
                        }
                    } else {
                        if ( error == ErrorType.NoPositionFound ) {
                            startManualLocationSelectActivity ( "Couldn't find a nearby location." );
                            controlledFinish();
                        } else if ( error == ErrorType.NoLocationServices ) {
                            // Does not finish here; the dialog decides whether the user leaves or
                            // goes to the system settings.
                            userChoiceWirelessOrManual_Continue();
                        } else if ( error == ErrorType.NoNetwork ) {
                            // The activity finishes only when the user closes the info dialog.
                            showErrorDialog_Finish();
                        } else if ( error == ErrorType.NetworkError ) {
                            Utl.track ( getCategory(), "autoDetect", "fail: Network error.", Utl.elapsedTimeSeconds ( startTime ) );
                            startManualLocationSelectActivity ( "Network error." );
                            controlledFinish();
                        } else if ( isError() ) {//unexpected error
                            unexpectedErrorGoToManual_Finish();
                        } else {
                            Utl.track ( getCategory(), "autoDetect", "fail: This Should Not Happen", Utl.elapsedTimeSeconds ( startTime ) );
                            startManualLocationSelectActivity ( "Auto detect location failed." );
                            controlledFinish();
                        }
                    }
                } catch ( final Throwable t ) {
                    // Any failure in the branches above still finishes the activity, so it is not
                    // left on a stalled search screen.
                    Bug.major ( this, t, "Got exception rendering location after search" );
                    Utl.track ( getCategory(), "autoDetect", "fail: in onPostExecute: " + t.getMessage(), 0 );
                    controlledFinish();
                }
            }

        }

        private void unexpectedErrorGoToManual_Finish() {
            // Starts as an empty message when no exception is stored, so the event text can still
            // be built.
            String msg = "";
            final Throwable ex = getException();
            if ( ex != null ) {
                msg = ex.getMessage();
            }
            Utl.track ( getCategory(), "autoDetect", "fail: unexpected error: " + msg, Utl.elapsedTimeSeconds ( startTime ) );
            startManualLocationSelectActivity ( "Unexpected error detected." );
            controlledFinish();
        }

        private void showErrorDialog_Finish() {
            Utl.track ( getCategory(), "autoDetect", "fail: No Network Available.", Utl.elapsedTimeSeconds ( startTime ) );
            AndUtl.showInfoDialogue ( AbstractLocationSearchActivity.this, "Error", "No network available.\nPlease try again when network is available.", new OnClickListener () {
                @Override
                public void onClick ( final View v ) {
                    controlledFinish();
                }
            } );
        }

        private void saveNonNullLocationAndFinish ( final WxLocation result ) {
            Utl.track ( getCategory(), "autoDetect", "success", Utl.elapsedTimeSeconds ( startTime ) );
            // Fills the bar before saving, because steps of 10 need not have reached the end.
            progressBar.setProgress ( 100 );
            if ( L.dbg() ) {
                L.dbg ( "Save location" + result );
            }
            preferences.saveWxLocation ( result );
            controlledFinish();
        }

        private void userChoiceWirelessOrManual_Continue() {
            Utl.track ( getCategory(), "autoDetect", "fail: no location services.", Utl.elapsedTimeSeconds ( startTime ) );
            //user choice:
            final Dialog userChoiceDialog = new Dialog ( AbstractLocationSearchActivity.this );
            userChoiceDialog.setCancelable ( true );
            userChoiceDialog.setTitle ( "Location Services Not Enabled..." );

            final LayoutInflater inflater = ( LayoutInflater ) getApplicationContext().getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
            final View view = inflater.inflate ( R.layout.init_error_dialog, null );
            userChoiceDialog.setContentView ( view );
            final TextView text = ( TextView ) view.findViewById ( R.id.searchErrorDialogTextView );
            text.setText ( "Please enable wireless location services." );
            final Button manualSearchButton = ( Button ) view.findViewById ( R.id.searchErrorDialogManualButton );
            final Button wirelessSettingsButton = ( Button ) view.findViewById ( R.id.searchErrorDialogSettingsButton );

            manualSearchButton.setOnClickListener ( new OnClickListener () {
                @Override
                public void onClick ( final View v ) {
                    startManualLocationSelectActivity ( "Choose location manually, location services not enabled." );
                    userChoiceDialog.dismiss();
                    controlledFinish();
                }
            } );
            // Dismisses without finishing: the user leaves for system settings, onPause runs, and
            // the next onResume searches again.
            wirelessSettingsButton.setOnClickListener ( new OnClickListener () {
                @Override
                public void onClick ( final View v ) {
                    Utl.track ( getCategory(), "autoDetect", "no location services: going to wireless settings.", 0 );
                    final Intent wirelessSettings = new Intent ( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivity ( wirelessSettings );
                    userChoiceDialog.dismiss();
                }
            } );
			/*If we are trying really hard to get location then
			 * disable cancelling.*/
            if ( isTryReallyHardToGetLocation() ) {
                userChoiceDialog.setCancelable ( false );
            } else {
                userChoiceDialog.setOnCancelListener ( new OnCancelListener () {
                    @Override
                    public void onCancel ( final DialogInterface dialog ) {
                        Utl.track ( getCategory(), "autoDetect", "no location services: user cancelled.", 0 );
                        userChoiceDialog.dismiss();
                        controlledFinish();
                    }
                } );
            }
            AbstractLocationSearchActivity.this.userChoiceDialog = userChoiceDialog;
            userChoiceDialog.show();
        }

        /**
         * Runs in place of onPostExecute once the task is cancelled, and only logs the event.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Utl.track ( getCategory(), "autoDetect", "onCancelled", 0 );
        }
    }

}
