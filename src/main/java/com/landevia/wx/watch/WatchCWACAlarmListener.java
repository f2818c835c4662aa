/*
 * Gives the CWAC wakeful library its schedule: an inexact repeating wake-up alarm first due one
 * minute from now, then roughly every 15 minutes, with the work sent to WatchCWACWakefulService.
 */
package com.landevia.wx.watch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class WatchCWACAlarmListener implements WakefulIntentService.AlarmListener {
    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi,
                               Context ctxt) {
      // 60000 ms is one minute; 15 * 60 * 1000 is 900000 ms, or 15 minutes.
      mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L, 15 * 60 * 1000L, pi);
    }
    
    @Override
    public void sendWakefulWork(Context ctxt) {
      WakefulIntentService.sendWakefulWork(ctxt, WatchCWACWakefulService.class);
    }
    
    @Override
    public long getMaxAge() {
      return(AlarmManager.INTERVAL_HALF_HOUR);
    }
}
