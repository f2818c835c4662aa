/*
 * Background service that draws the icon row of each weather widget instance. onStart reads the
 * widget ids and name set by WxIconAppWidgetProvider and calls updateWidget for each id.
 * updateWidget gets forecasts from getObsThenForecasts, which puts a 'now' entry at the front of
 * the stored series, and allowOnlyWholeDay then trims the list to the slots that widget kind
 * shows. createIconView turns each Forecast into a label, a weather image and a temperature. The
 * finished views replace the widget's own, with a click that opens WeatherappActivity, and the
 * service stops itself after each start.
 */
package com.landevia.wx.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.landevia.wx.R;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.StatefulTimeSet;
import com.landevia.wx.wxdata.weather.TimeSeriesMuxer;
import com.landevia.wx.wxdata.weather.TimeSet;

import java.util.ArrayList;
import java.util.List;

public class WxWidgetService extends Service {

	/** On widget tick or periodic widget refresh, this gets called
	 * to update all wx widget instances. */
	@Override
	public void onStart (Intent intent, int startId)
	{
		// Any failure is reported through Bug.major and swallowed, so the service still reaches
		// stopSelf.
		try
		{
			if (L.dbg())
				L.dbg("WxWidgetService onStart() - refreshing widget data");
			
			super.onStart(intent, startId);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
			int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			String widgetName = intent.getStringExtra(WxIconAppWidgetProvider.INTENT_EXTRA_WIDGET_NAME);

			// A null or empty id array means no instance of the widget class is placed, and
			// nothing is drawn.
			if (allWidgetIds != null && allWidgetIds.length > 0)
			{
				for (int widgetId : allWidgetIds)
					updateWidget(appWidgetManager, widgetId, widgetName);
			}
			else
			{
				if (L.dbg())
					L.dbg("no widgets to update on broadcast: intent=[" + intent + "], startId=" + startId);
			}
		}
		catch (Throwable t)		{	Bug.major(this, t, "Caught exception at top level.");	}
		
		// Runs whether or not an update failed; all work for this start is done synchronously
		// above.
		stopSelf();
	}
	
	/** Updates a single widget instance.*/
	private void updateWidget (AppWidgetManager appWidgetManager, 
					   int widgetId, 
					   String widgetName)
	{
		List<Forecast>		forecasts = null;
		WxAppPreferences	pref = new WxAppPreferences(getApplicationContext());
		WxLocation			location = pref.getWxLocation();
		
		// Without a saved location nothing is pushed, so the widget keeps the bare layout set by
		// the provider.
		if (location != null)
		{
			location.initializeSunRiseSet();
			
			if (WxWidgetNowAmPmD1D2.NAME.equals(widgetName))
			{
				// The time set is built from the dawn/noon/dusk set, added with a count of 2,
				// followed by the dawn/dusk set.
				StatefulTimeSet t = new StatefulTimeSet();
				t.add(SunRiseSet.dawnNoonDuskTimeSet(), 2);
				t.add(SunRiseSet.dawnDuskTimeSet()); 
				forecasts = getObsThenForecasts(t, location);
				// Keeps entries 0 to 2 (now and two periods) as they are, then adds daytime
				// forecasts until there are 5, for example 3 kept plus 2 days.
				forecasts = allowOnlyWholeDay(forecasts, 3, 5);
			}
			else if (WxWidgetNowD1D2D3D4.NAME.equals(widgetName))
			{
				 forecasts = getObsThenForecasts(SunRiseSet.dawnDuskTimeSet(), location);
				 // Keeps the 'now' entry, then up to 4 daytime forecasts.
				 forecasts = allowOnlyWholeDay(forecasts, 1, 5);
			}
			else if (WxWidgetNowD1.NAME.equals(widgetName))
			{
				forecasts = getObsThenForecasts(SunRiseSet.dawnDuskTimeSet(), location);
				// Keeps 'now' plus the first daytime forecast, 2 entries in all.
				forecasts = allowOnlyWholeDay(forecasts, 1, 2);
			}
			
			// update icons
			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
			// Clearing first stops icons from an earlier refresh from piling up. When forecasts is
			// null, as for an unknown widget name, or empty, the row stays empty.
			remoteViews.removeAllViews(R.id.widgetIconLayout);
			
			if (forecasts != null && !forecasts.isEmpty())
			{
				// Entry 0 is the observation or the synthetic 'now', drawn with the Now label and
				// followed by a separator.
				RemoteViews r = createIconView(forecasts.get(0), true, pref);
				remoteViews.addView(R.id.widgetIconLayout, r);

				RemoteViews remoteSeparatorView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_separator);
				remoteViews.addView(R.id.widgetIconLayout, remoteSeparatorView);
	
				for (int i=1; i<forecasts.size(); i++)
				{
					RemoteViews remoteIconView = createIconView(forecasts.get(i), false, pref);
					remoteViews.addView(R.id.widgetIconLayout, remoteIconView);
				}
			}
			
			if (L.dbg())
				L.dbg("updated icons");

			// on click
			Intent i = new Intent(getApplicationContext(), WeatherappActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
			remoteViews.setOnClickPendingIntent(R.id.widgetIconLayout, pendingIntent);
			
			// update widget
			appWidgetManager.updateAppWidget(widgetId, remoteViews);

			// analytics
			EasyTracker.getTracker().trackPageView(widgetName);
			// Sends the page view tracked on the previous line.
			EasyTracker.getTracker().dispatch();
		}
	}
	
	/**
	 * Fetches stored forecasts from the current UTC time for time set t, then inserts a 'now'
	 * entry at index 0. That entry is the current conditions when they have data, or else a copy
	 * of the first forecast, so index 0 is 'now' whenever the list is not empty. If neither
	 * exists, the empty list is returned.
	 */
	private List<Forecast> getObsThenForecasts (TimeSet t, WxLocation location)
	{
		DaoFactory daoFactory = new DaoFactory(getApplicationContext(), location);
		TimeSeriesMuxer tsm = daoFactory.getLatestTimeSeriesMuxer(false);
		List<Forecast> forecasts = tsm.getForecasts(UtcDate.now().getTime(), t);
		Forecast conditions = daoFactory.getCurrentConditions(false);
		if (conditions != null && conditions.hasData())
			forecasts.add(0, conditions);
		else
		{
			if (!forecasts.isEmpty())
				forecasts.add(0, forecasts.get(0));  // use first forecast to create a synthetic obs for 'now'

			if (L.dbg())
				L.dbg("Widget: Adding synthetic observation for 'Now'.");
		}
		return forecasts;
	}
	
	/** Keeps the first entries as they are, then only daytime forecasts, up to maxForecasts in total. */
	private List<Forecast> allowOnlyWholeDay (List<Forecast> forecasts, int numberToSkip, int maxForecasts)
	{
		List<Forecast> filteredForecasts = new ArrayList(maxForecasts);
		// A list with no more than numberToSkip entries gives an empty result; for example, 3
		// entries with numberToSkip 3 show nothing.
		if (forecasts.size() > numberToSkip)
		{
			for (int i=0; i<numberToSkip; i++)
				filteredForecasts.add(forecasts.get(i));
			
			for (int i=numberToSkip; i<forecasts.size(); i++)
			{
				if (!forecasts.get(i).isLocalNightime())
					filteredForecasts.add(forecasts.get(i));
				
				// Checked after each add, so the kept entries count toward maxForecasts; for
				// example, skip 1 and max 5 gives now plus 4 day forecasts.
				if (filteredForecasts.size() >= maxForecasts)
					break;
			}
		}
		return filteredForecasts;
	}

	/**
	 * Builds the list in one pass and reads the saved location itself. It adds current conditions,
	 * or else forecast 0, as 'now', then forecasts 0 and 1, then daytime forecasts until there are
	 * maxForecasts. With 2 or fewer forecasts only the 'now' entry is returned.
	 */
	private List<Forecast> getNowAmPmThenWholeDayForecasts (TimeSet t, int maxForecasts)
	{
		WxAppPreferences preferences = new WxAppPreferences(getApplicationContext());
		WxLocation location = preferences.getWxLocation();
		location.initializeSunRiseSet();
		DaoFactory daoFactory = new DaoFactory(getApplicationContext(), location);
		TimeSeriesMuxer tsm = daoFactory.getLatestTimeSeriesMuxer(false);
		List<Forecast> forecasts = tsm.getForecasts(UtcDate.now().getTime(), t);

		List<Forecast> filteredForecasts = new ArrayList(maxForecasts);
		
	    // use current conditions if available
		Forecast conditions = daoFactory.getCurrentConditions(false);
		if (conditions != null && conditions.hasData())
			filteredForecasts.add(conditions);
		else
		{
			if (!forecasts.isEmpty())
				filteredForecasts.add(forecasts.get(0));  // use first forecast to create a synthetic obs for 'now'

			if (L.dbg())
				L.dbg("Widget: Adding synthetic observation for 'Now'.");
		}

		// now+next am/pm
		if (forecasts.size() > 2)
		{
			filteredForecasts.add(forecasts.get(0));
			filteredForecasts.add(forecasts.get(1));
	
			// whole day
			for (int i=2; i<forecasts.size(); i++)
			{
				if (!forecasts.get(i).isLocalNightime())
					filteredForecasts.add(forecasts.get(i));
				
				if (filteredForecasts.size() >= maxForecasts)
					break;
			}
		}
		
		for (Forecast f : filteredForecasts)
			if (L.dbg())
				L.dbg(f.getText());
		
		return filteredForecasts;
	}

	/**
	 * Builds one icon cell; obs chooses the 'Now' label instead of the forecast's day text. A null
	 * forecast leaves the cell with its layout defaults.
	 */
	private RemoteViews createIconView (Forecast f, boolean obs, WxAppPreferences preferences)
	{
		if (L.dbg())
			L.dbg("Creating widget icon: " + f);
		
		RemoteViews remoteIconView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_icon);
		if (f != null)
		{
			// text for the icon
			String day = obs ? "Now" : f.getDayStringAmPm();
			remoteIconView.setTextViewText(R.id.WidgetIconDayText, day);
		
			// image
			remoteIconView.setBitmap(R.id.WidgetIcon, "setImageBitmap", WxTranslation.decideWeatherIcon(getResources(), f));
			
			// update temperature
			String tempText = "-";
			// Shows '-' when there is no air data or no temperature in the preferred unit.
			if (f.getAir() != null && f.getAir().getTemperature(preferences.getTemperatureUnit()) != null)
				tempText = f.getAir().toText(preferences.getTemperatureUnit());
			remoteIconView.setTextViewText(R.id.WidgetIconTempText, tempText);
		}
		
		return remoteIconView;
	}
	
	@Override
	public IBinder onBind (Intent intent)
	{
		// Returning null means the service can only be started, not bound.
		return null;
	}

}
