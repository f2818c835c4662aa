package com.landevia.wx.alarm;

/**
 * For notification of device orientation change.  Use RotateNotifier to use the SensorEventListener 
 * passed to a target which requires rotation notifications.
 */
public interface RotateNotificationTarget { 
    
    /**
     * Called for every qualifying sensor event, so it may run many times while the device stays
     * tilted.
     */
    void notifyRotation();
}
