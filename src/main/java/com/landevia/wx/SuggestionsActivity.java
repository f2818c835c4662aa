/*
 * About screen that shows the app title with the installed version name and a button that opens a
 * chooser for sending a suggestion email. The version is looked up in onResume, so the title and
 * the listener are set again each time the screen comes back. The version text goes both into the
 * title and into the email subject.
 */
package com.landevia.wx;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevia.wx.wxdata.util.Bug;

public class SuggestionsActivity extends WeatherAppBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		final String packageName = getPackageName();
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Bug.major(this, e, "could not find package info for:"+packageName);
		} 
		// Final so the click listener below can capture it.
		final String version;
		// A missing version name becomes empty, giving a title ending in a space and a subject
		// reading "(v)".
		if(packageInfo.versionName != null){
			version = packageInfo.versionName;
		} else {
			version = "";
		}
		((TextView)findViewById(R.id.aboutAppNameTextView)).setText("A Weather Life"+" "+version);
		((Button)findViewById(R.id.aboutSendSuggestionButton)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);   
				emailIntent.putExtra(
						android.content.Intent.EXTRA_EMAIL, 
						new String[] {"feedback@example.com"}); 

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Suggestions (v"+version+")");  

				// This MIME type makes the chooser offer apps that handle email messages.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
			}
		});  

	}
}
