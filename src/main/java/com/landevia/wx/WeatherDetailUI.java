/*
 * Builds and refreshes the detail panel for one forecast item, choosing either a multi-icon day
 * forecast layout or a single observation layout. update() is the entry point: it calls lazyInit()
 * to find and inflate the views on first use, clears the details container, fills one of the two
 * subviews and adds it back. Day mode asks the weather store's cached time series for a dawn, noon
 * and dusk set over a period computed from the sunrise time of day, and builds one icon view per
 * entry with createIconView(). Both modes feed a forecast to one ForecastInfoUI created in
 * lazyInit(). A "+"/"-" control fades between two observation detail groups, tracking the shown
 * one in moreViewVisible.
 */
package com.landevia.wx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevia.wx.common.WxTranslation;
import com.landevia.wx.components.UI;
import com.landevia.wx.db.DaoFactory;
import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.L;
import com.landevia.wx.wxdata.util.PerfTimer;
import com.landevia.wx.wxdata.util.SunRiseSet;
import com.landevia.wx.wxdata.weather.Air;
import com.landevia.wx.wxdata.weather.BasicTimeSet;
import com.landevia.wx.wxdata.weather.Cloud;
import com.landevia.wx.wxdata.weather.Forecast;
import com.landevia.wx.wxdata.weather.ValidityPeriod;
import com.landevia.wx.wxdata.weather.Visibility;
import com.landevia.wx.wxdata.weather.Wind;

import java.util.List;
import java.util.TimeZone;

/**
 * Keeps references into inflated layouts so update() can refill the same views on every call; all
 * view fields stay null until the first update().
 */
public class WeatherDetailUI extends UI {

    private TextView		 titleTextView;

	private ViewGroup detailsView;
	private View forecastDetailView;
	private LinearLayout forecastIconsView;

	private View observationDetailView;
    private ImageView observationIconView;
    private TextView observationTempText;
    private TextView observationWindText;
    private TextView observationHumidityText;
	private TextView observationWxTextView;

	private TextView observationDetailMoreTemp;
	private TextView observationDetailDewpoint;
	private TextView observationDetailCloudCoverage;
	private TextView observationDetailPressure;
	private TextView observationDetailSunSet;
	private TextView observationDetailSunRise;
	private TextView observationDetailVis;
	private TextView observationMoreControl;
	private TextView observationDetailWindDir;
    private ImageView observationWindArrowView;

	/**
	 * Only read, never assigned in this class, so both lazyInit() and createIconView() always take
	 * the alt layouts while it stays true.
	 */
	private boolean useAltLayout = true;
	/**
	 * False means the top section is showing; only the click listener in lazyInit() flips it, so
	 * each click reverses the previous one.
	 */
	private boolean moreViewVisible = false;
    private ForecastInfoUI forecastInfoUI;

    /**
     * Zone of the location captured at construction and used for the title text; sunrise and
     * sunset text instead use the zone from preferences.
     */
    private TimeZone tz;
	private DaoFactory weatherStore;
	private WxLocation location;


	/**
	 * No views are looked up here; that waits for lazyInit() on the first update().
	 */
	public WeatherDetailUI(Activity parent, 
			View mainView,
			DaoFactory weatherStore,
			WxLocation location, 
			WxAppPreferences preferences) {
		super(parent, mainView);
		this.tz = location.getJavaTimeZone();
		this.location = location;
		this.weatherStore = weatherStore;
	}

	/**
	 * The null check on detailsView makes every lookup and inflation run once per instance; both
	 * detail subviews are inflated with no parent so update() can attach whichever one applies.
	 */
	private void lazyInit() {
		if (this.detailsView == null) {
			this.detailsView = (ViewGroup) this.mainView.findViewById(R.id.mainDetailsContainer);
			this.titleTextView = (TextView) this.mainView.findViewById(R.id.mainDetailsTitle);

			if (this.useAltLayout)
				this.forecastDetailView = vi.inflate(
					R.layout.alt_main_forecast_detail, null);
			else
				this.forecastDetailView = vi.inflate(
						R.layout.main_forecast_detail, null);
			this.forecastIconsView = (LinearLayout) this.forecastDetailView.findViewById(R.id.forecastDetailIconsView);

            this.observationDetailView = vi.inflate(R.layout.main_obs_detail, null);
            this.observationIconView = (ImageView) this.observationDetailView.findViewById(R.id.observationDetailIcon);
            this.observationTempText = (TextView) this.observationDetailView.findViewById(R.id.observationDetailTemp);
            this.observationWindText = (TextView) this.observationDetailView.findViewById(R.id.observationDetailWind);
            this.observationHumidityText = (TextView) this.observationDetailView.findViewById(R.id.observationDetailHumidity);
			this.observationWxTextView = (TextView) this.observationDetailView.findViewById(R.id.observationDetailWxDescTextView);

			this.observationDetailMoreTemp = (TextView) this.observationDetailView.findViewById(R.id.observationDetailMoreTemp);
			this.observationDetailDewpoint = (TextView) this.observationDetailView.findViewById(R.id.observationDetailDewpoint);
			this.observationDetailCloudCoverage = (TextView) this.observationDetailView.findViewById(R.id.observationDetailCloudCoverage);
			this.observationDetailPressure = (TextView) this.observationDetailView.findViewById(R.id.observationDetailPressure);

			this.observationDetailWindDir = (TextView) this.observationDetailView.findViewById(R.id.observationDetailWindDir);
			this.observationDetailVis = (TextView) this.observationDetailView.findViewById(R.id.observationDetailVis);
            this.observationDetailSunSet = (TextView) this.observationDetailView.findViewById(R.id.observationDetailSunSet);
            this.observationDetailSunRise = (TextView) this.observationDetailView.findViewById(R.id.observationDetailSunRise);

			this.observationMoreControl = (TextView) this.observationDetailView.findViewById(R.id.observationMoreControl);
			final View observationDetailIconGroup = this.observationDetailView.findViewById(R.id.observationDetailsTopSection);
			final View observationDetailIconGroupMore = this.observationDetailView.findViewById(R.id.observationDetailIconGroupMore);

			// The label and the flag change together, so the label always names the action the
			// next click will take: "+" opens the more group, "-" returns to the top section.
			this.observationMoreControl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (moreViewVisible) {
						fadeBetween(observationDetailIconGroupMore, observationDetailIconGroup);
						observationMoreControl.setText("+");
						moreViewVisible = false;
					} else {
						fadeBetween(observationDetailIconGroup, observationDetailIconGroupMore);
						observationMoreControl.setText("-");
						moreViewVisible = true;
					}
				}
			});

            // Created once here and shared, so day mode and observation mode both refresh the same
            // source info view.
            ViewGroup forecastSourceView = (ViewGroup) this.mainView.findViewById(R.id.mainDetailForecastSourceView);
            forecastInfoUI = new ForecastInfoUI(this.parent, this.mainView, forecastSourceView, this.vi);
		}
	}

	/**
	 * Each view's visibility is only changed in its animation's onAnimationEnd, so the outgoing
	 * view becomes INVISIBLE and the incoming one VISIBLE once their fades finish.
	 */
	private void fadeBetween(final View fadeOutView, final View fadeInView) {
		Animation fadeOut = AnimationUtils.loadAnimation(this.parent, android.R.anim.fade_out);

		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				fadeOutView.setVisibility(View.INVISIBLE);
			}
		});

		Animation fadeIn = AnimationUtils.loadAnimation(this.parent, android.R.anim.fade_in);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				fadeInView.setVisibility(View.VISIBLE);
			}
		});

		fadeOutView.setAnimation(fadeOut);
		fadeInView.setAnimation(fadeIn);
	}

	/**
	 * Each call ends with at most one subview attached; a null forecast leaves the container empty
	 * and only reports through Bug.minor. The timer covers the whole refresh, including the
	 * first-call inflation.
	 */
	public void update(Forecast f) {
		PerfTimer timer = new PerfTimer(getClass().getName()+".update()");
		
		lazyInit();
        // The two subviews are reused across calls, so they must be detached before being added
        // again; Android's addView rejects a child that already has a parent.
        this.detailsView.removeAllViews();

		if (f != null) {			
			if(L.dbg()) L.dbg("Displaying Forecast:"+f.getText());

			// The validity start serves as both the time shown in the title and the lower bound of
			// the day period.
			long startTimestamp = f.getValidity().getValidFrom();
			if (f.isForecast()) {
				//Reset the icons row.
				this.forecastIconsView.removeAllViews();
				
				//Title shows the forecast day.
				String dayText = DateUtils.format(startTimestamp, this.tz, DateUtils.DATE_FORMAT_SHORTDAY_DOM);				
				this.titleTextView.setText(this.location.getToponymName()+" on " + dayText);

				//Setup the period to get the forecasts from.
				long endTimestamp = new BasicTimeSet(SunRiseSet.getRiseTimeOfDay()).getTimeStampAfter(SunRiseSet.getRiseTimeOfDay(), startTimestamp, this.tz); 
				ValidityPeriod period = new ValidityPeriod(startTimestamp, endTimestamp);
				
				//Get a set of forecasts for the day, and one that represents the whole period.
				List<Forecast> forecasts = this.weatherStore.getCachedTimeSeriesMuxer().getForecasts(
						period, SunRiseSet.dawnNoonDuskTimeSet());
				Forecast wholeDayForecast = this.weatherStore.getCachedTimeSeriesMuxer().getForecast(period);
	
				//Display the forecast as a series of pictures.
				if (forecasts !=null) {
					for(int i=0; i<forecasts.size();i++) {
						View v = createIconView(forecasts.get(i));
						
						this.forecastIconsView.addView(v, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						
						//Divider between icons.
						if (i < forecasts.size()-1) {
							View dividerView = vi.inflate(R.layout.main_forecast_detail_icon_divider, null);
							this.forecastIconsView.addView(dividerView, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.MATCH_PARENT));							
						}						
					}
				}

				this.forecastInfoUI.update(wholeDayForecast);
				
				this.detailsView.addView(this.forecastDetailView);

			// Observation.
            } else {
				String dateStr = 
					DateUtils.format(startTimestamp, this.tz, DateUtils.DATE_FORMAT_hmm_AMPM);				
				this.titleTextView.setText(this.location.getToponymName()+" at " + dateStr);

				Bitmap iconBitmap = WxTranslation.decideWeatherIconXL(
						this.mainView.getResources(), f);
				this.observationIconView.setImageBitmap(iconBitmap);
				
                Air air = f.getAir();
                // Formatted once and reused below for the larger temperature field in the more
                // group.
                String tempText = air.toTextTempDegreesAndUnit(this.preferences.getTemperatureUnit());
                this.observationTempText.setText(tempText);

                Wind wind = f.getWind();
				// Integer speed in the preferred unit, two spaces, then the 8-point compass
				// direction.
				String windText = wind.toTextInteger(this.preferences.getWindUnit()) +"  "+wind.getWindDir8PtCompass();
                this.observationWindText.setText(windText);

                this.observationHumidityText.setText(air.getHumidityText());
                
				this.observationWxTextView.setText(f.getDescription());

				this.observationDetailMoreTemp.setText(tempText);
                this.observationDetailDewpoint.setText(air.toTextDewpointDegreesAndUnit(this.preferences.getTemperatureUnit()));

				//Cloud coverage present?
				Cloud cloud = f.getCloud();
				// Cloud is used without a null check, unlike visibility below; a cloud without a
				// useful value shows "-".
				if (cloud.hasUsefulValue()) this.observationDetailCloudCoverage.setText(cloud.getCoveragePercentageText());
				else this.observationDetailCloudCoverage.setText("-");
				
				//Pressure value present?
				if (f.getMSLPressureHPa() != null)
					this.observationDetailPressure.setText(f.getMSLPressureHPaText());
				else this.observationDetailPressure.setText("-");

				// Reads the static SunRiseSet state, which the activity fills through
				// initializeSunRiseSet() before any page is built.
				this.observationDetailSunRise.setText(getSunRiseSetText(SunRiseSet.getRiseTimestamp().longValue(), f.getTimezone()));
				this.observationDetailSunSet.setText(getSunRiseSetText(SunRiseSet.getSetTimestamp().longValue(), f.getTimezone()));

                L.dbg("Rise:" + SunRiseSet.getRiseTimeOfDay() + ", Set:" + SunRiseSet.getSetTimeOfDay());

				//Vis present?
				Visibility vis = f.getVisibility();
				// Missing or empty visibility shows "-", the same placeholder used for cloud and
				// pressure.
				if (vis != null && vis.hasData()) this.observationDetailVis.setText(vis.toText());
				else this.observationDetailVis.setText("-");
				
				this.observationDetailWindDir.setText(wind.toTextInteger(this.preferences.getWindUnit()) + " " + wind.toTextDirDegrees());
								
				//Update the actual forecast info.
				this.forecastInfoUI.update(f);
				
				this.detailsView.addView(this.observationDetailView);

			}
		} else Bug.minor(this, "Tried to display forecast detail for null forecast");
		
		timer.printTime();
	}

	/**
	 * Polar day and polar night are checked first, so no time is formatted when the sun never
	 * rises or sets; otherwise the timestamp is formatted in the zone of the location from
	 * preferences.
	 */
	private String getSunRiseSetText(long timestamp, TimeZone tz) {
		String text;
		if (SunRiseSet.instance.isPolarDay()) text="polar day"; else
		if (SunRiseSet.instance.isPolarNight()) text="polar night"; else {
			text = DateUtils.format(timestamp, this.preferences.getWxLocation().getJavaTimeZone(), DateUtils.DATE_FORMAT_hmm_AMPM);
		}
		return text;
	}

	/**
	 * Inflates a fresh view on every call, so each icon in the row gets its own copy of the
	 * layout.
	 */
	private View createIconView(Forecast forecast) {
		View vg;
		if (this.useAltLayout) vg = this.vi.inflate(R.layout.alt_main_forecast_detail_icon, null); 
		else vg = this.vi.inflate(R.layout.main_forecast_detail_icon, null);
		
		//Day/night label.
		TextView dayText = (TextView) vg.findViewById(R.id.detailedForecastDayText);		
		dayText.setText(forecast.getNightAmPm());

		//Icon
		ImageView imageView = (ImageView) vg.findViewById(R.id.detailedForecastIconImageView);
		imageView.setImageBitmap(WxTranslation.decideWeatherIcon(
				this.mainView.getResources(), forecast));

		//Temp.
		String tempText = "-";
		// Both the air block and its temperature in the preferred unit must be present; otherwise
		// the placeholder "-" stays.
		if (forecast.getAir() != null && forecast.getAir().getTemperature(this.preferences.getTemperatureUnit())!=null)
			tempText = forecast.getAir().toText(this.preferences.getTemperatureUnit());
		TextView tempTextView = (TextView) vg.findViewById(R.id.detailedForecastTempText);		
		tempTextView.setText(tempText);

		//Wind. Exclude gusts for compactness here.
		String windText = "";
		// Missing wind data leaves the field empty rather than "-", and gusts are left out.
		if (forecast.getWind() != null && forecast.getWind().hasData())
			windText = forecast.getWind().toTextNoUnitNoGust(this.preferences.getWindUnit());
		TextView windTextView = (TextView) vg.findViewById(R.id.detailedForecastWindText);
		windTextView.setText(windText);

		//Wx desc.
		TextView wxDescTextView = (TextView) vg.findViewById(R.id.detailedForecastWxDescTextView);		
		wxDescTextView.setText(forecast.getDescription());

		return vg;
	}
}
