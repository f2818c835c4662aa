/*
 * Holds app-wide static flags: fixed feature switches and a cached online status. checkOnline
 * refreshes the cache from ConnectivityManager, isOnline reads the last cached value without
 * querying, and setOnline overwrites it.
 */
package com.landevia.wx.wxdata.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AppState {

	/*
	 * Whether the 'show bugs and data' feature is enabled.
	 */
	private static final boolean featureShowBugsAndData = false;
	private static final boolean featureAlarmClock = true;	

	public static final boolean isDebugMode = false;

	/**
	 * Starts true, so isOnline reports online until checkOnline or setOnline changes it.
	 */
	private static boolean phoneIsOnline = true;


	public static boolean checkOnline(Context context) {

		try {

			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Online requires active network info that is both available and connected; no active
			// network means offline.
			phoneIsOnline = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
		} catch (Exception e) {
			Bug.minor(AppState.class, e, "CheckConnectivity Exception: ");
			Log.v("connectivity", e.toString());
			// A failed check is treated as online, so an exception never leaves the app marked
			// offline.
			phoneIsOnline = true;
		}



		return phoneIsOnline;

	}



	public static boolean isOnline() {
		return phoneIsOnline;
	}

	public static void setOnline(boolean isOnline) {
		phoneIsOnline = isOnline;
	}

	public static boolean hasFeatureShowBugsAndData() {
		return featureShowBugsAndData;
	}

	public static boolean hasFeatureAlarmClock() {
		return featureAlarmClock;
	}

	public static boolean hasFeatureWeatherWatch() {
		return false;
	}

	public static boolean isUseAltLayout() {
		return true;
	}
	public static boolean hasFeatureWebcams() {
		return false;
	}
}
