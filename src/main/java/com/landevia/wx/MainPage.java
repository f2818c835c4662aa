/*
 * Main weather page panel that wires the page's buttons and keeps the detail view and the forecast
 * icon strip in step with fetched results. The constructor stores the activity, store and location
 * before init builds the child UIs and listeners. The hosting code then drives the page through
 * notifyForecastReceived with new results and through notifyForecastFetchBusy and
 * notifyForecastFetchDone, which swap the refresh button for a progress indicator while a fetch
 * runs.
 */
package com.landevia.wx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.landevia.wx.components.MyHorizontalScrollView;
import com.landevia.wx.components.UI;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.db.ForecastResult;
import com.landevia.wx.preferences.PreferencesActivity;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.Utl;

public class MainPage extends UI {
	
	private ExtendedForecastIconUI extendedForecastUI;
	private WeatherDetailUI weatherDetailUI;
	private ProgressDialog mainProgressBar;
	private View refreshDataProgressBar;
	private View refreshDataButton;
	private DaoFactory weatherStore;
	private WxLocation location;
	private WeatherappActivity mainActivity;
	
	public MainPage(WeatherappActivity mainActivity, String name, int viewId, DaoFactory weatherStore,WxLocation location){
		super(mainActivity, viewId);
		this.mainActivity = mainActivity;

		this.weatherStore = weatherStore;
		this.location = location;
		// init must run last because it hands weatherStore and location to WeatherDetailUI.
		init();
	}

	public MyHorizontalScrollView getScrollView(){
		return (MyHorizontalScrollView) mainView.findViewById(R.id.mainForecastIconScrollView);
	}
	
	private void init(){
		weatherDetailUI = new WeatherDetailUI(parent,mainView,weatherStore,location,preferences);
		// The detail UI is built first since the icon strip takes it as an argument.
		extendedForecastUI = new ExtendedForecastIconUI(parent,mainView,weatherDetailUI,preferences);
		
		addButton(R.id.mainCurrentConditionsButton, new View.OnClickListener() {
			public void onClick(View v) {
				// Until forecast data has arrived a click does nothing, so there is no observation
				// to show.
				if(hasWxData()){
					// The icon selection is cleared so no forecast stays highlighted while the
					// current observation is shown.
					extendedForecastUI.clearSelection();
					weatherDetailUI.update(getForecastResult().getObservation());
					Utl.track("MainActivity", "CurrentConditionsButton", "click", 0);
				}
			}
		});
		
		addButton(R.id.mainSettingsButton, new View.OnClickListener() {
			public void onClick(View v){
				Utl.track("MainActivity", "SettingsButton", "click", 0);
				parent.startActivity(new Intent(parent.getBaseContext(), PreferencesActivity.class));
			}
		});
		
		addButton(R.id.mainAboutButton, new View.OnClickListener() {
			public void onClick(View v){
				Utl.track("MainActivity", "AboutButton", "click", 0);
				parent.startActivity(new Intent(parent.getBaseContext(), SuggestionsActivity.class));
			}
		});
		
		addButton(R.id.mainRefreshDataButton, new View.OnClickListener() {
			public void onClick(View v) {
				PerfTimer t = new PerfTimer("UpdateUiTaskRefresh");
				// execute only starts the task, so the timer measures its setup, not the fetch
				// itself.
				mainActivity.createUpdateTask(true, false).execute();
				t.printTime();
				Utl.track("MainActivity", "RefreshButton", "click", 0);
			}
		});
		
		refreshDataProgressBar = mainView.findViewById(R.id.mainRefreshDataProgressBar);
		refreshDataButton = mainView.findViewById(R.id.mainRefreshDataButton);
		
		initPagerArrows(mainView);
	}
	
	/**
	 * A button id missing from the layout is skipped, so a layout may leave out any of these
	 * buttons.
	 */
	private void addButton(int buttonId, View.OnClickListener listener){
		ImageButton button = (ImageButton)mainView.findViewById(buttonId);
		if(button!=null){
			button.setOnClickListener(listener);
		} 
	}
	
	@Override
	public void notifyForecastReceived(ForecastResult result) {
		super.notifyForecastReceived(result);
		// A null result, or one with no dawn/dusk forecasts, leaves both views showing their
		// previous data.
		if(result!=null&&result.forecastsDawnDusk!=null&&!result.forecastsDawnDusk.isEmpty()){
			weatherDetailUI.update(result.getObservation());
			extendedForecastUI.update(result.getObservation(), result.forecastsDawnDusk);
		}
	}
	
	@Override
	public void notifyForecastFetchBusy() {
		// Both views are looked up in init and may be absent from the layout, so the swap happens
		// only when both exist.
		if(refreshDataButton!=null&&refreshDataProgressBar!=null){
			refreshDataButton.setVisibility(View.INVISIBLE);
			refreshDataProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyForecastFetchDone() {
		if(refreshDataButton!=null&&refreshDataProgressBar!=null){
			refreshDataButton.setVisibility(View.VISIBLE);
			refreshDataProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	
}
