/*
 * Shows the alarm screen and decides which sound to play. onCreate runs init, which builds the
 * layout, the preferences and location, the DaoFactory, an AlarmPlayer and a RotateNotifier. init
 * also registers an inner receiver for both alarm actions, so a later alarm or snooze re-runs init
 * and starts a fresh load while the screen is open. UpdateUiTask loads current conditions and a
 * two-hour forecast in the background. Its onPostExecute picks the worst weather to ring the rain
 * or fine sound, or, on an early check with no bad weather, stops and defers to the main alarm.
 * Stop, snooze, tilting the device while ringing, and leaving the screen all silence the sound,
 * and onDestroy frees the players and the wake lock.
 */
package com.landevia.wx.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.landevia.wx.R;
import com.landevia.wx.WeatherAppBaseActivity;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.MyAsyncTask;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Weather;
import com.landevia.wx.wxdata.weather.WeatherContainer;

import java.util.Calendar;

public class AlarmDisplayActivity extends WeatherAppBaseActivity implements RotateNotificationTarget {

    /**
     * The first press of stop silences the alarm and the second closes the screen. init resets
     * this flag to false on every rerun.
     */
    private boolean stopPressed;
    private AlarmPlayer alarmPlayer;

    private ImageView observationIconView;
    private RotateNotifier rotateNotifier;
    private UpdateUiTask updateUiTask;
    /**
     * Registered in init, and unregistered both before a rerun and in onDestroy.
     */
    private AlarmReciever alarmReciever;

    private WxAppPreferences preferences;
    private DaoFactory daoFactory;
    private WxLocation location;
    
    public AlarmDisplayActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            init();
            
        } catch (Throwable t) {
            Bug.major(this,t);
        }
    }

    /**
     * Runs from onCreate and again on every alarm or snooze broadcast received while this screen
     * is alive. The old receiver is unregistered first so only one stays registered, and the
     * layout, player and notifier are rebuilt once the old ones are released.
     */
    private void init() {
        if (alarmReciever != null) {
            unregisterReceiver(alarmReciever);
        }
        stopPressed = false;
        
        // Initialisation
        setContentView(R.layout.alarm);
        preferences = new WxAppPreferences(getApplicationContext());
        location = preferences.getWxLocation();
        location.initializeSunRiseSet();
        
        daoFactory = new DaoFactory(this, location);
        // A rerun first silences and frees the old player and stops the old notifier's sensor.
        if (rotateNotifier != null) {
            rotateNotifier.unregister();
        }
        if (alarmPlayer != null) {
            alarmPlayer.stopPlayers();
            alarmPlayer.disposePlayers();
        }
        // The notifier registers its sensor listener in its constructor, so rotation callbacks
        // start at once.
        rotateNotifier = new RotateNotifier(this, this);
        // A new player rereads volume, sound ids and snooze length from preferences, so a rerun
        // picks up changed settings.
        alarmPlayer = new AlarmPlayer(this);
        
        
        IntentFilter filter = new IntentFilter(); 
        filter.addAction(Alarm.ALARM_ACTION); 
        filter.addAction(Alarm.ALARM_SNOOZE_ACTION); 
        alarmReciever = new AlarmReciever();
        registerReceiver(alarmReciever, filter); 
        
        if (L.dbg()) {
            L.dbg("AlarmDisplayCreate !! ");
        }
        observationIconView = (ImageView)findViewById(R.id.observationDetailIcon);
        // While the alarm rings, icon taps do nothing. Otherwise a tap opens the main weather
        // screen and closes this one.
        observationIconView.setOnClickListener( new View.OnClickListener() {
            public void onClick( View v) {
                try {
                    if (!alarmPlayer.isRinging()) {
                        AlarmDisplayActivity.this.startActivity(new Intent(getBaseContext(), WeatherappActivity.class));
                        AlarmDisplayActivity.this.finish();
                    }
                } catch (Throwable t) {
                    Bug.major(this, t);
                }
            }
        });
        
        final Button stopButton = (Button)findViewById(R.id.alarmStopButton);
        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    // alarmStop also cancels any pending snooze alarm. The label then changes to
                    // Quit so that the second press finishes the activity.
                    if (!stopPressed) {
                        alarmPlayer.alarmStop();
                        stopButton.setText("Quit");
                        stopPressed = true;
                    } else {
                        finish();
                    }
                } catch (Throwable t) {
                    Bug.major(this, t);
                }
            }
        });

        Button snoozeButton = (Button)findViewById(R.id.alarmSnoozeButton);
        snoozeButton.setOnClickListener(new View.OnClickListener() {        
            public void onClick(View v) {
                try {
                    // The screen stays open after a snooze. When the one-time alarm fires,
                    // AlarmReciever re-runs init and starts a new load, which rings again.
                    alarmPlayer.alarmSnooze();
                } catch (Throwable t) {
                    Bug.major(this, t);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        try {
            super.onResume();

            // A second load is skipped while one is still working or while the alarm already
            // rings, so returning to the screen mid-ring does not restart the sound.
            if ((updateUiTask == null || !updateUiTask.isWorking()) && alarmPlayer != null && !alarmPlayer.isRinging()) {
                updateUiTask = new UpdateUiTask();
                updateUiTask.execute();
            }
        } catch (Throwable t) {
            Bug.major(this,t);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // alarmStoppedOrSnoozed starts false, so leaving the screen before a stop or snooze,
            // even while the forecast is still loading, schedules a snooze and the alarm returns
            // after the snooze minutes.
            if (!alarmPlayer.isAlarmStoppedOrSnoozed()) {
                alarmPlayer.alarmSnooze();
            }
            // onResume does not register the listener again. Only init creates a new notifier.
            rotateNotifier.unregister();
        } catch (Throwable t) {
            Bug.major(this,t);
        }
    }

    /**
     * Called by RotateNotifier on each large tilt. The isRinging check means repeated tilt events
     * after the first snooze do nothing.
     */
    public void notifyRotation() {
        if (alarmPlayer.isRinging()) {
            alarmPlayer.alarmSnooze();
        }
    }

            
    /**
     * The icon is scaled to four times its size, for example 32x32 becomes 128x128. A null
     * forecast leaves the current icon unchanged.
     */
    public void updateDetailView(final Forecast f)   {
        if (f != null) {
            
            Bitmap rawIcon = WxTranslation.decideWeatherIcon(getResources(), f);
            Bitmap b = Bitmap.createScaledBitmap(rawIcon, Math.round(rawIcon.getWidth() * 4.0f), Math.round(rawIcon.getHeight() * 4.0f), true);
            observationIconView.setImageBitmap(b);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Players are stopped before being released. WakeLocker.release pairs with the acquire
            // in AlarmBroadcastReceiver.
            alarmPlayer.stopPlayers();
            alarmPlayer.disposePlayers();
            WakeLocker.release();
            if (alarmReciever != null) {
                unregisterReceiver(alarmReciever);
            }
        } catch (Throwable t) {
            Bug.major(this,t);
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Only silences the sound. The players are released in onDestroy, so a stopped screen
            // can still resume.
            alarmPlayer.stopPlayers();
        } catch (Throwable t) {
            Bug.major(this,t);
        }
    }

    /**
     * Holds the current conditions and the forecast for the next two hours. Either field may be
     * null.
     */
    static class ForecastResult {
        public Forecast observation;
        public Forecast forecasts;
    }
    
    
    private class UpdateUiTask extends MyAsyncTask<String, Void, ForecastResult> {
        /**
         * Set on the background thread when loading fails, then handed to checkAlert on the UI
         * thread in onPostExecute.
         */
        ErrorEvent e;
        @Override
        protected ForecastResult doInBackground(final String... s) {
            ForecastResult result = null;
            try {
                // Any throwable from the online check or the loads gives a null result, and
                // onPostExecute then plays the fine sound.
                AppState.checkOnline(AlarmDisplayActivity.this.getBaseContext());
                result = new ForecastResult();
                if (L.dbg()) {
                    L.dbg("Starting alarm weather load");
                }
                result.observation = daoFactory.getCurrentConditions(true);
                final UtcDate n = UtcDate.now();
                // Arguments are evaluated left to right, so the start time is read from n before
                // n.add is called.
                final ValidityPeriod next2Hours  = new ValidityPeriod(n.getTime(), n.add(Calendar.HOUR, 2).getTime());
                result.forecasts = daoFactory.getLatestTimeSeriesMuxer(true).getForecast(next2Hours);
 
            } catch (Throwable t) {
                e = new ErrorEvent(t, "Problem loading data");
                Bug.major(this,t);
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final ForecastResult result) {
            if (L.dbg()) {
               L.dbg("Starting alarm sound play" );
            }
            try {
                checkAlert(e);
                // With no data, no icon is set and the fine sound still wakes the user.
                if (result == null) {
                    updateDetailView(null);
                    alarmPlayer.alarmStartFine();
                } else {
                    // The worst weather is folded from null through the observation and then the
                    // forecast. Each step passes the worst so far into getWorst.
                    Weather worstWeather = null;
                    worstWeather = chooseWorstWeather(worstWeather, result.observation);
                    worstWeather = chooseWorstWeather(worstWeather, result.forecasts);
                
                    // Fog and haze don't count as bad weather
                    if (worstWeather != null && (worstWeather.getType() != Weather.Type.Fog && worstWeather.getType() != Weather.Type.Haze)) {
                        if (result.observation != null && result.observation.getWeatherContainer() != null) {
                            // Adds the worst weather to the observation's container, so
                            // updateDetailView draws the observation with that weather included,
                            // for example rain forecast within two hours while it is clear now.
                            result.observation.getWeatherContainer().add(worstWeather);
                        }
                        alarmPlayer.alarmStartRain();
                    } else if (preferences.isThisAlarmAnEarlyCheck()) {
                        // Marked stopped, so leaving the screen does not snooze over the main alarm.
                        alarmPlayer.alarmStop();
                        preferences.snoozeUntilMainAlarm();
                        AlarmDisplayActivity.this.finish();
                    } else {
                        alarmPlayer.alarmStartFine();
                    }
                    // Runs after the sound has started. A null observation leaves the icon as it
                    // was.
                    updateDetailView(result.observation);
                }
            } catch (Throwable t) {
                Bug.major(this, t, "Problem displaying data");
                e = new ErrorEvent(t, "Problem displaying data");
            }
        }

        
        /**
         * Returns the given worst unchanged when the forecast or its container is null.
         */
        private Weather chooseWorstWeather(Weather worstWeather, final Forecast f) {
            if (f != null) {
                final WeatherContainer weatherContainer = f.getWeatherContainer();
                if (weatherContainer != null) {
                    worstWeather = weatherContainer.getWorst(worstWeather);
                }
            }
            return worstWeather;
        }

    }
    
    /**
     * Catches alarm or snooze broadcasts while this screen is alive. It re-runs init to reset
     * state and players, then starts a new load without the isWorking guard used in onResume.
     */
    class AlarmReciever extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            try {
                init();
                if (L.dbg()) {
                    L.dbg("Alarm fired, detected by AlarmDisplayActivity.");
                }
                final UpdateUiTask task = new UpdateUiTask();
                task.execute();
            } catch (Exception e) {
                Bug.major(this, e, "Alarm broadcast failed to fire, inside activity."); 
            } 
        }
    };
}
