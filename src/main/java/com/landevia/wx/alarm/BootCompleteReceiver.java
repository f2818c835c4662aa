/*
 * After a device boot, reschedules the alarms from saved preferences through updateAlarms, because
 * AlarmManager drops its alarms on reboot. Failures are reported through Bug.
 */
package com.landevia.wx.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;

public class BootCompleteReceiver extends BroadcastReceiver
{        

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            L.inf("Reseting alarms on boot"); 
            new WxAppPreferences(context).updateAlarms();
        } catch (Exception e) {
            Bug.major(this, e, "OnBoot Alarm update failed."); 
        } 
    }
}
