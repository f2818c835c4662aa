/*
 * Base activity giving screens an error holder and a helper that shows one as an alert.
 */
package com.landevia.wx;

import android.app.AlertDialog;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class WeatherAppBaseActivity extends TrackedActivity {

	public static class ErrorEvent{
		String msg;
		Throwable t;
		public ErrorEvent(Throwable t, String msg) {
			this.t = t;
			this.msg = msg;
		}
	}

	
	protected void checkAlert(ErrorEvent e){
		// A null event means no error, so nothing is shown.
		if(e!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(WeatherAppBaseActivity.this);
			// The text is the event's message followed directly by the throwable's message.
			builder.setMessage(e.msg+e.t.getMessage());
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

}
