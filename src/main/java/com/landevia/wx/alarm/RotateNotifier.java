/*
 * Watches the orientation sensor from construction until unregister is called. It calls the
 * target's notifyRotation whenever a reliable roll reading differs from the first one and goes
 * beyond 60 degrees either way. Failures in setup or event handling are reported through Bug
 * rather than thrown.
 */
package com.landevia.wx.alarm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.landevia.wx.wxdata.util.Bug;

public class RotateNotifier implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor orientationSensor;
    /**
     * Null until the first reliable event. That first event is only stored and never triggers a
     * notification.
     */
    private Float firstRollValue;
    private RotateNotificationTarget target;
    
    public RotateNotifier(final Context c, RotateNotificationTarget target ) {
        super();
        try {
            this.target = target;
            sensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION); 
            sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        } catch (Throwable t) {
            Bug.major(this,t);
        } 
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // NA
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION && event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
                float rollDegrees = event.values[2]; // values[2] -> roll. values[1] -> pitch.
                // With a first roll of 2, a later 75 or -65 notifies and a later 30 does not. Each
                // such event notifies again, so a device held tilted sends repeated calls.
                if (firstRollValue != null && firstRollValue != rollDegrees) {
                    if (Math.abs(rollDegrees) > 60) {
                        target.notifyRotation();
                    }
                } else {
                    firstRollValue = event.values[2];
                }
            }
        } catch (Throwable t) {
            Bug.major(this, t, "AlarmDisplayActivity: Exception during sensor event processing");
        }
    }

    /**
     * Has to be called to stop sensor callbacks. The alarm screen calls it in onPause and before
     * rebuilding in init.
     */
    public void unregister() {
        sensorManager.unregisterListener(this, orientationSensor);
    }
}
