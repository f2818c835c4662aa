/*
 * Provider for the widget that shows current conditions, two half-day periods, then daytime
 * forecasts. Its update hands NAME to the shared refresh path, and WxWidgetService matches that
 * name to choose the selection.
 */
package com.landevia.wx.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.landevia.wx.wxdata.util.L;

/** Widget showing now, the next two periods, then whole days. */
public class WxWidgetNowAmPmD1D2 extends WxIconAppWidgetProvider 
{
	public static String NAME = "WxWidgetNowAmPmD1D2";
	
	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
        if (L.dbg())
            L.dbg("WxWidgetNowAmPmD1D2:onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void update (Context context, AppWidgetManager appWidgetManager)
	{
		// Passing getClass lets the base class find only this widget's instance ids.
		kickOffWidgetUpdateService(context, appWidgetManager, NAME, this.getClass());
	}
}
