/*
 * Each received broadcast only logs an informational message and reschedules no alarms; an
 * exception from the logging is reported through Bug.
 */
package com.landevia.wx.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	L.inf("Reseting alarms on boot");
        } catch (Exception e) {
            Bug.major(this, e, "OnBoot Alarm update failed.");
        }

    }

}
