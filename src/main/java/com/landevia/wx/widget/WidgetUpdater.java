/*
 * Refreshes each of the three widget kinds in turn by building its provider and calling its update
 * with one shared AppWidgetManager.
 */
package com.landevia.wx.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public class WidgetUpdater
{
	/** Refresh all widgets. */
	public static void updateAllWidgets (Context c)
	{
		AppWidgetManager mgr = AppWidgetManager.getInstance(c);
		(new WxWidgetNowAmPmD1D2()).update(c, mgr);
		(new WxWidgetNowD1D2D3D4()).update(c, mgr);
		(new WxWidgetNowD1()).update(c, mgr);
	}
}
