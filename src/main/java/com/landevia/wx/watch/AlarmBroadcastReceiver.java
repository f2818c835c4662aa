/*
 * Each received broadcast takes a wake lock through WakeLocker and starts AlarmDisplayActivity in
 * a new task. Any exception is reported through Bug, which is first handed a WxDao built from the
 * context's content resolver.
 */
package com.landevia.wx.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landevia.wx.alarm.AlarmDisplayActivity;
import com.landevia.wx.alarm.WakeLocker;
import com.landevia.wx.db.WxDao;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.Bug;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
        	WxAppPreferences wxAppPreferences = new WxAppPreferences(context);
        	
            WakeLocker.acquire(context);

        	Intent i = new Intent(context, AlarmDisplayActivity.class);
            // A receiver's context is not an activity, so the activity has to be started in a new
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
            context.startActivity(i);
        } catch (Exception e) {
            WxDao wxDao = new WxDao(context.getContentResolver());
            Bug.setBugDao(wxDao);
            Bug.major(this, e, "Alarm broadcast failed to fire");
        }
    }

}
