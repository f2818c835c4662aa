/*
 * Receives the alarm broadcast. When the saved alarm days include today, it takes a wake lock and
 * launches AlarmDisplayActivity, which later releases that lock in onDestroy. Otherwise it only
 * logs. Any exception is reported through Bug, which is first given a WxDao built from the
 * context's content resolver.
 */
package com.landevia.wx.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.wx.db.WxDao;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    
    @Override 
    public void onReceive(Context context, Intent intent) { 
        try {
            WxAppPreferences p = new WxAppPreferences(context);
            if (p.isTodayAnAlarmDay()) {
                
                //Make sure the device is awake
                WakeLocker.acquire(context);

                Intent i = new Intent(context, com.landevia.wx.alarm.AlarmDisplayActivity.class);
                // The receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                context.startActivity(i);

            } else {
                if (L.dbg()) {
                    L.dbg("Not an alarm day today, skipping.");
                }
            }
        } catch (Exception e) {
            // The DAO is attached to Bug just before the report, inside the failure path.
            WxDao wxDao = new WxDao(context.getContentResolver());
            Bug.setBugDao(wxDao);
            Bug.major(this, e, "Alarm broadcast failed to fire");
        } 
    }
}
