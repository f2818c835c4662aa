/*
 * Main screen: each resume reloads preferences and either builds the paged UI for the saved
 * location or opens the initial location search. init() rebuilds the content view, a DaoFactory
 * for the location and the pages (main, hour by hour, webcams when that feature is on), then
 * starts a FetchForecastDataAsyncTask with the arrow control and every page as listeners. The
 * firstRun field and the static optionsChanged flag, set through setOptionsChanged(), decide
 * whether that task does a hard refresh and uses cached data; both are cleared once it starts. The
 * selected page survives recreation through the saved-instance bundle.
 */
package com.landevia.wx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.landevia.wx.components.MyPagerAdapter;
import com.landevia.wx.components.PageArrowControl;
import com.landevia.wx.components.UI;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.db.FetchForecastDataAsyncTask;
import com.landevia.wx.preferences.InitialLocationSearchActivity;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.watch.WatchCWACAlarmListener;
import com.landevia.wx.watch.WatchCWACWakefulService;
import com.landevia.wx.webcams.WebcamListActivity;
import com.landevia.wx.webcams.WebcamPage;
import com.landevia.wx.widget.WidgetUpdater;
import com.landevia.wx.wxdata.util.AndUtl;
import com.landevia.wx.wxdata.util.AppState;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.Utl;

import java.util.List;

public class WeatherappActivity extends WeatherAppBaseActivity {

    /**
     * Passed to isAppUpdate() and then saved on every resume, so later resumes compare against
     * this same value.
     */
    private static final int APPLICATION_VERSION = 12;
    private static final String SELECTED_PAGE_INDEX = "SELECTED_PAGE_INDEX";

    private ViewPager viewPager;

    private int initialSelectedPageIndex = 0;
    private PageArrowControl pageArrowControl;
    private List<UI> pages;

    private boolean widgetUpdateServiceStarted;
    private FetchForecastDataAsyncTask updateUiTask;
    private WxAppPreferences preferences;
    private boolean searchingForLocation;
    /**
     * Static so other screens can set it without an instance; it outlives this activity within the
     * process until init() clears it.
     */
    private static boolean optionsChanged = false;

    /** Called by the settings screen when a setting or the saved location changes. */
    public static void setOptionsChanged() {
        optionsChanged = true;
    }

    private boolean firstRun = false;
    private DaoFactory weatherStore;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // If reading the saved index fails, the error is logged and the pager opens on page 0.
        if (savedInstanceState != null) {
            try {
                if (savedInstanceState.containsKey(SELECTED_PAGE_INDEX)) {
                    this.initialSelectedPageIndex = savedInstanceState.getInt(SELECTED_PAGE_INDEX);
                }
            } catch (Exception e) {
                Bug.major(this, e, "Could not deserialize " + SELECTED_PAGE_INDEX);
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		try {
			this.preferences = new WxAppPreferences(getApplicationContext());
			
			//Show any update notification
			displayApplicationUpdateNotification();
			
			WxLocation wxLocation = preferences.getWxLocation();
			
			if (L.dbg()) L.dbg("Starting WeatherappActivity for:"+wxLocation);
			
			if (wxLocation != null) {
				// The first-run preference is cleared at once, and the field carries the fact into
				// init() for a hard refresh.
				if (this.preferences.isFirstRun()) {
					Utl.trackAndDispatch("MainActivity", "FirstRun", "success", 0);
					this.firstRun = true;
					this.preferences.setFirstRun(false);
				}

				registerAlarms(this.preferences);
				init(wxLocation);
			} else if (!this.searchingForLocation) {
				if (this.preferences.isFirstRun()) Utl.trackAndDispatch("MainActivity", "FirstRun", "initial search", 0);
				startActivity(new Intent(getBaseContext(), InitialLocationSearchActivity.class));
				this.searchingForLocation = true;
			} else { 
				//If we got back here again, something went wrong.
				if (this.preferences.isFirstRun()) Utl.trackAndDispatch("MainActivity", "FirstRun", "failed", 0);
				finish();
			}
		} catch (Throwable t) {
			Bug.major(this, t, "Caught exception at top level.");
			Utl.alertSomethingBadHappened(
					t,
					WeatherappActivity.this);
		}		
	}

	private void displayApplicationUpdateNotification() {
		if (this.preferences.isAppUpdate(APPLICATION_VERSION)) {
			AndUtl.showInfoDialogue(WeatherappActivity.this, "Update", this.getString(R.string.app_update));
		}
		this.preferences.saveVersion(APPLICATION_VERSION);
	}

	private void init(WxLocation wxLocation) {
		// First run with unchanged options gives a hard refresh that may still use cache; changed
		// options give a hard refresh with no cached data.
		boolean firstTask = firstRun || optionsChanged;
        boolean useCachedData = !optionsChanged;

		// Must run before the pages are built, because the detail panel reads the static sunrise
		// and sunset state.
		wxLocation.initializeSunRiseSet();
		setContentView(R.layout.main);

        this.weatherStore = new DaoFactory(this, this.preferences.getWxLocation());

		// A resume rebuilds the pager, so it reopens on the page the user was on.
		if (this.viewPager != null) initialSelectedPageIndex = this.viewPager.getCurrentItem();
		this.viewPager = (ViewPager)findViewById(R.id.mainPager);		

		MainPage mainPage = new MainPage(this, "Main", R.layout.main_page, this.weatherStore, wxLocation);
		mainPage.getScrollView().linkPagerToScrollEvents(this.viewPager);
				
		MyPagerAdapter s = new MyPagerAdapter();
		addPage(s, mainPage);
		addPage(s, new ForecastListPage(this, "Hour by Hour", R.layout.forecast_list));
        if(AppState.hasFeatureWebcams()) addPage(s, new WebcamPage(this, "Web Cams", R.layout.webcams));

		this.pages = s.getPages();		
		this.viewPager.setAdapter(s);
		// The index must be below the page count, since the same index is used right after to pick
		// the page that becomes visible.
		this.viewPager.setCurrentItem(initialSelectedPageIndex);

		// Every page starts inactive so that only the selected page below receives
		// notifyVisible().
		for(UI page:this.pages) {
			page.setPageInactive();
		}
		
		this.pageArrowControl = new PageArrowControl(this.pages, this.viewPager);
		this.viewPager.setOnPageChangeListener(this.pageArrowControl);

		//Sets this page as active.
		this.pages.get(initialSelectedPageIndex).notifyVisible();

		PerfTimer t = new PerfTimer("UpdateUiTaskMain");

		//Load the forecasts into the UI.
		FetchForecastDataAsyncTask fetchForecastDataAsyncTask = createUpdateTask(firstTask, useCachedData);
		fetchForecastDataAsyncTask.execute();

        //Reset optionsChanged.
        optionsChanged = false;
        firstRun = false;

        t.printTime();
	}

	/**
	 * The task is kept in updateUiTask so onStop() can cancel it; listeners are added with the
	 * arrow control first, then pages in pager order.
	 */
	public FetchForecastDataAsyncTask createUpdateTask(boolean hardRefresh, boolean useCachedData) {
        this.updateUiTask = new FetchForecastDataAsyncTask(this,
                this.weatherStore,
                hardRefresh,
                useCachedData);
        //Add listeners.
        this.updateUiTask.addListener(this.pageArrowControl);
        for(UI page:this.pages) {
            this.updateUiTask.addListener(page);
        }

        return this.updateUiTask;
    }

    private void addPage(MyPagerAdapter s, UI p) {
		//Add the ViewPager page.
		s.addPage(p);
	}
			
    private void registerAlarms(WxAppPreferences prefs) {
    	// With the watch feature off, no alarms are scheduled and the preference alarms are left
    	// as they are.
    	if (AppState.hasFeatureWeatherWatch()) {
    		WatchCWACWakefulService.scheduleAlarms(
    			new WatchCWACAlarmListener(), this, false);
    		
    		prefs.updateAlarms();
    	}
	}

	private void updateWidgetIfNotAlready() {
        // The flag limits the widget refresh to once per activity instance.
        if (!this.widgetUpdateServiceStarted) {
            this.widgetUpdateServiceStarted = true;
            WidgetUpdater.updateAllWidgets(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        boolean itemsToDisplay = false;

        if (AppState.hasFeatureShowBugsAndData()) {
	        menuInflater.inflate(R.menu.options_menu_debugging, menu);
	        itemsToDisplay = true;
        }
        
        // Returning false when the debugging feature is off means no options menu is shown.
        return itemsToDisplay;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean selectionHandled = true;

    	switch (item.getItemId()) {
    		case R.id.optionsMenuData: 
    	        startActivity(new Intent(getBaseContext(), GraphActivity.class));
    	        break;
    			
    		case R.id.optionsMenuBugs: 
    	        startActivity(new Intent(getBaseContext(), ShowBugsActivity.class));
    	        break;

    		case R.id.optionsMenuWebcams:
                Utl.track("MainActivity", "WebcamsButton", "click", 0);
    	        startActivity(new Intent(getBaseContext(), WebcamListActivity.class));
    	        break;
    			
    		default: selectionHandled = super.onOptionsItemSelected(item);
    	}	    	
    	return selectionHandled;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The task is null if init() never ran, as when no location is saved; cancel(true) allows
        // a running fetch to be interrupted.
        if (updateUiTask!=null) {
            updateUiTask.cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	updateWidgetIfNotAlready();
	    EasyTracker.getTracker().dispatch();
    }

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // The pager is null when init() never ran, so no index is saved and the next creation
        // opens on page 0.
        if(this.viewPager!=null) {
            int currentItem = this.viewPager.getCurrentItem();
            outState.putInt(SELECTED_PAGE_INDEX, currentItem);
        }
        super.onSaveInstanceState(outState);
	}

}
