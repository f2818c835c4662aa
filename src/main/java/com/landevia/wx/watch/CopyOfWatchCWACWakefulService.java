/*
 * A wakeful intent service that, on each request, checks connectivity, refreshes current
 * conditions and then the forecast for the next two hours through a DaoFactory. It then posts a
 * fixed test notification that opens WeatherappActivity. init runs from onCreate, so the
 * preferences, location and DaoFactory are built before doWakefulWork uses daoFactory.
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
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

import java.util.Calendar;

public class CopyOfWatchCWACWakefulService extends WakefulIntentService {

	private WxAppPreferences preferences;
	private WxLocation location;
    private DaoFactory daoFactory;

	/**
	 * A fixed notification id, so each post replaces the previous one instead of stacking.
	 * WatchCWACWakefulService uses the same id, so notifications from the two services also
	 * overwrite each other.
	 */
	private static final int UNIQUE_UPDATE_ID = 1010098;

	public CopyOfWatchCWACWakefulService() {
		super("WatchCWACWakefulService");
	}

	@Override
	public void onCreate() {
		// The application context exists only once the service is created.
		super.onCreate();
		init();
	}

	public void init() {
		preferences = new WxAppPreferences(getApplicationContext());
		location = preferences.getWxLocation();
		// The location's sunrise and sunset are set up before the location is passed to
		// DaoFactory.
		location.initializeSunRiseSet();
		daoFactory = new DaoFactory(this, location);
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		System.out.println("I'm awake! I'm awake! (yawn)");
		AppState.checkOnline(this.getBaseContext());
		daoFactory.getCurrentConditions(false);

		UtcDate now = UtcDate.now();
		// The window runs from now to two hours later, e.g. 10:00 to 12:00. The start is read
		// before add is called, because Java evaluates arguments left to right.
		ValidityPeriod weatherSearchPeriod = new ValidityPeriod(now.getTime(), now.add(Calendar.HOUR, 2).getTime());
		daoFactory.getLatestTimeSeriesMuxer(false).getForecast(weatherSearchPeriod);
		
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
