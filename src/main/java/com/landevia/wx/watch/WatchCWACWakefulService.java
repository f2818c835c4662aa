/*
 * For each wakeful request, prints a message and posts a fixed test notification that opens
 * WeatherappActivity when tapped. init is empty and runs from the constructor, before the service
 * has a context.
 */
package com.landevia.wx.watch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;

public class WatchCWACWakefulService extends WakefulIntentService {

	private WxAppPreferences preferences;
	private WxLocation location;
    private DaoFactory daoFactory;

	/**
	 * A fixed id, so each post replaces the previous one; CopyOfWatchCWACWakefulService posts
	 * under the same id.
	 */
	private static final int UNIQUE_UPDATE_ID = 1010098;

	public WatchCWACWakefulService() {
		super("WatchCWACWakefulService");
		init();
	}

	public void init() {
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		System.out.println("I'm awake! I'm awake! (yawn)");

		// The context is fetched at work time, since the service has no base context yet while its
		// constructor runs.
		Context context = getBaseContext().getApplicationContext();
        NotificationManager notificationManager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
        Notification updateComplete = new Notification();
        updateComplete.icon = android.R.drawable.stat_notify_sync;
        updateComplete.tickerText = "Weather watch test";
        updateComplete.when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, WeatherappActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        
        String contentTitle = "Test Title";
        String contentText = "Test content.";

        // Only the icon, ticker and time of the legacy object are carried into the Builder, whose
        // result replaces it.
        updateComplete = new Notification.Builder(context).setSmallIcon(updateComplete.icon).setTicker(updateComplete.tickerText).setWhen(updateComplete.when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
        notificationManager.notify(UNIQUE_UPDATE_ID, updateComplete);    
	}
}
