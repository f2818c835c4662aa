/*
 * Provider for the widget that shows current conditions and four daytime forecasts. Its update
 * passes NAME, which WxWidgetService matches to keep five entries.
 */
package com.landevia.wx.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.landevia.wx.wxdata.util.L;

/** Widget showing now and the next whole days. */
public class WxWidgetNowD1D2D3D4 extends WxIconAppWidgetProvider
{
	public static String NAME = "WxWidgetNowD1D2D3D4";
	
	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
        if (L.dbg())
            L.dbg("WxWidgetNowD1D2D3D4:onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void update (Context context, AppWidgetManager appWidgetManager)
	{
		// Passing getClass limits the lookup to this widget's instance ids.
		kickOffWidgetUpdateService(context, appWidgetManager, NAME, this.getClass());
	}
}
