/*
 * Base class for the weather widget providers: the system's onUpdate goes to the subclass update,
 * which calls kickOffWidgetUpdateService with that widget's name and class. That method looks up
 * every placed instance of the class and starts WxWidgetService with the name and ids as extras to
 * build the icons. It then pushes a bare layout whose click opens WeatherappActivity.
 */
package com.landevia.wx.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.landevia.wx.R;
import com.landevia.wx.WeatherappActivity;

/** Android widget specific code. */
public abstract class WxIconAppWidgetProvider extends AppWidgetProvider
{
	private static final String LOG = "WxIconAppWidgetProvider";
	/**
	 * Extra key that WxWidgetService reads to choose which forecast selection to build.
	 */
	public static final String INTENT_EXTRA_WIDGET_NAME = "widgetClass";

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Log.w(LOG, "WxIconAppWidgetProvider:onUpdate");
		update(context, appWidgetManager);
	}
	
	public abstract void update (Context context, AppWidgetManager appWidgetManager);
	
	public void kickOffWidgetUpdateService (Context context, AppWidgetManager appWidgetManager, String widgetName, Class widgetClass)
	{
		ComponentName thisWidget = new ComponentName(context, widgetClass);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
		Intent intent = new Intent(context.getApplicationContext(), WxWidgetService.class);
		intent.putExtra(INTENT_EXTRA_WIDGET_NAME, widgetName);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		context.startService(intent);

		Intent i = new Intent(context, WeatherappActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		updateViews.setOnClickPendingIntent(R.id.widgetIconLayout, pendingIntent);
		
		// Sets every instance to the bare layout with its click handler; the service started above
		// fills in the icons for each id afterwards.
		appWidgetManager.updateAppWidget(allWidgetIds, updateViews);
	}
}
