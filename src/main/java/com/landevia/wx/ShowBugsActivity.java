/*
 * Screen that lists the stored bug reports as text, in the order listBugsDescending returns them.
 * onCreate builds a DaoFactory for the saved location and starts UpdateUiTask. The background step
 * joins the reports under a header with blank lines between them. The UI-thread step shows any
 * recorded error as an alert, then the text.
 */
package com.landevia.wx;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.PerfTimer;

import java.util.List;

public class ShowBugsActivity extends WeatherAppBaseActivity {

	private TextView bugsTextView;
	private DaoFactory weatherStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bugs);
		
		WxAppPreferences preferences = new WxAppPreferences(getApplicationContext());
		this.weatherStore = new DaoFactory(this, preferences.getWxLocation());
		bugsTextView = ((TextView)findViewById(R.id.bugsTextView));
		new UpdateUiTask().execute();
	}

	private class UpdateUiTask extends AsyncTask<String, Void, String> {
		
		ErrorEvent e;
		protected String doInBackground(String... params) {
			PerfTimer timer = new PerfTimer("FetchBugs");
			List<String> bugs;
			StringBuilder b = new StringBuilder();
			// If listing fails nothing has been appended yet, so the view gets an empty text plus
			// the alert.
			try {
				bugs = weatherStore.getBugDao().listBugsDescending();
				b.append("---- BUG REPORT ----\n\n");
				for(String bug:bugs){
					b.append(bug);
					b.append("\n\n");
				}	
			} catch(Throwable t){
				Bug.major(this, t, "Problem displaying bugs");
				e = new ErrorEvent(t, "Oops :(");
			}	
			// The fetch time is logged whether or not the listing failed.
			timer.printTime();
			return b.toString();
		}

		protected void onPostExecute(String result) {
			try{
				checkAlert(e);
				if(result!=null){
					bugsTextView.setText(result);
				}
			}catch(Throwable t){
				Bug.major(this, t, "Problem displaying bugs");
				e = new ErrorEvent(t, "Problem displaying bugs");
			}
		}
	}

}
