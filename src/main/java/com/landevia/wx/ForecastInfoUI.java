/*
 * Shows the issue time and source of the displayed forecast, and opens a dialog about that source
 * when the source area is tapped. The info view is inflated and added to parentView on the first
 * update. Each update then restores or reddens the issue time colour by age, picks the source
 * label, and installs a click listener bound to that forecast. Station and place names for the
 * dialogs are read once, in the constructor.
 */
package com.landevia.wx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.landevia.wx.components.UI;
import com.landevia.wx.preferences.WxLocation;
import com.landevia.wx.wxdata.util.DateUtils;
import com.landevia.wx.wxdata.util.UtcDate;
import com.landevia.wx.wxdata.util.Utl;
import com.landevia.wx.wxdata.weather.DataSource;
import com.landevia.wx.wxdata.weather.Forecast;

import java.net.URL;
import java.util.Calendar;

public class ForecastInfoUI extends UI {
  private View forecastInfoSourceContainer;
  private int defaultTextFieldColor;
  private TextView issuedAtTextView;
  private TextView sourceTextView;
  private String weatherStationName;
  private String yrNoPlaceName;
  private ViewGroup parentView;
  private View forecastInfoView;

  public ForecastInfoUI(Activity activity, View mainView, ViewGroup parentView, LayoutInflater vi) {
    super(activity,mainView);
    this.parentView = parentView;
    // Get location  specific data for use in the info dialogs.
    WxLocation wxLocation = preferences.getWxLocation();
    // weatherStationName stays null without a nearby airport; update treats null and empty alike.
    if (wxLocation != null && wxLocation.hasNearbyAirport()) {
      weatherStationName = wxLocation.getAirportShortName();
      weatherStationName = weatherStationName == null ? "" : weatherStationName;
    }
    // Falls back to "unknown" so the YrNo dialog always has a non-null name to colour.
    yrNoPlaceName = wxLocation != null && wxLocation.getToponymName() != null ? wxLocation.getToponymName() : "unknown"; 
  }
  
  private void lazyInit() {
    // issuedAtTextView acts as the set-up flag; all four view fields are assigned together here.
    if (issuedAtTextView == null) {
      forecastInfoView = vi.inflate(R.layout.main_forecast_info, null);
      issuedAtTextView = (TextView) forecastInfoView.findViewById(R.id.forecastInfoIssuedAt);
      sourceTextView = (TextView) forecastInfoView.findViewById(R.id.forecastInfoSourceText);
      forecastInfoSourceContainer = forecastInfoView.findViewById(R.id.forecastInfoSourceContainer);
      // Captured before any recolouring, so update can restore it after an earlier red warning.
      defaultTextFieldColor = issuedAtTextView.getTextColors().getDefaultColor();
      parentView.addView(forecastInfoView);
    }
  }
  
	public void update(final Forecast f) {
	  lazyInit();
	  // A null forecast leaves the previous text and click listener in place.
	  if (f != null) {
		  issuedAtTextView.setText(f.getIssueTimeText());
		  issuedAtTextView.setTextColor(defaultTextFieldColor);
		  int linkColor = mainView.getResources().getColor(R.color.linkBlue);
		  sourceTextView.setTextColor(linkColor);
		  final DataSource dataSource = f.getDataSource();
		  int maxAgeHours = dataSource.getType().getMaxAgeHours();
		  // If the observation is very old, warn the user.
		  if (f.getIssueTime().before(UtcDate.now().add(Calendar.HOUR, -maxAgeHours))){
			  issuedAtTextView.setTextColor(Color.RED);
		  }
		  // Forecasts always name the data source; observations name the station when one is
		  // known.
		  if (f.isForecast() || weatherStationName == null ||  weatherStationName.length() == 0 ) {
			  sourceTextView.setText(dataSource.getDisplayName());
		  } else {
			  sourceTextView.setText(weatherStationName);
		  }
		  setupInfoDialogue(f, dataSource);
	  }
	}

	private void setupInfoDialogue(final Forecast f, final DataSource dataSource) {
		if (dataSource != null) {
			// The listener is replaced on every update, so the dialog reflects the latest
			// forecast.
			forecastInfoSourceContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Dialog infoDialog = new Dialog(parent);
					infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					infoDialog.setCancelable(true);
					infoDialog.setTitle(null);

					// The time is formatted in the forecast's own timezone.
					String issueTime = f.getIssueTime().format(DateUtils.DATE_FORMAT_SHORTDAY_12HOUR_MIN,f.getTimezone());
					String lastUpdated = "Last updated at: " + issueTime;
					View view;
					if (dataSource.getType() == DataSource.Type.Taf) {
						view = vi.inflate(R.layout.main_forecast_info_dialog_taf, null);
						TextView descTextView = (TextView) view.findViewById(R.id.mainForecastInfoDialogDesc);
						descTextView.setText("Location: " + weatherStationName + "\n" + lastUpdated);						
					} else if (dataSource.getType() == DataSource.Type.YrNo) {
						view = vi.inflate(R.layout.main_forecast_info_dialog_yrno, null);
						TextView descTextView = (TextView) view.findViewById(R.id.mainForecastInfoDialogDesc);
						String text = "Location: " + yrNoPlaceName + "\n" + lastUpdated;
						SpannableString content = new SpannableString(text);
						// The text starts with "Location: " (10 characters), so for "Oslo" the
						// blue span covers 10 to 14.
						int placeNameStart = text.indexOf(yrNoPlaceName);
						int placeNameEnd = placeNameStart + yrNoPlaceName.length();
						content.setSpan(new ForegroundColorSpan(mainView.getResources().getColor(R.color.linkBlue)), placeNameStart, placeNameEnd, 0);
						descTextView.setText(content, TextView.BufferType.SPANNABLE);
						descTextView.setOnTouchListener(new View.OnTouchListener(){
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// The browser opens on the first touch down; returning true
								// consumes every touch event on the text.
								if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
									URL url = dataSource.getAttributionUrl();
									Uri uri = Uri.parse(url.toString());
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									// The view is started in a new task.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mainView.getContext().startActivity(intent);
									Utl.track("MainActivity","attributionUrlClick",url.toString(),0);
								}
								return true;
							}
						});
					} else if (dataSource.getType() == DataSource.Type.Metar) {
						view = vi.inflate(R.layout.main_forecast_info_dialog_aws, null);
						TextView descTextView = (TextView) view.findViewById(R.id.mainForecastInfoDialogDesc);
						descTextView.setText("Location: " + weatherStationName + "\n" + lastUpdated);						
					} else {
						view = vi.inflate(R.layout.main_forecast_info_dialog_unknown, null);
					}
					infoDialog.setContentView(view);
					WindowManager.LayoutParams lp = infoDialog.getWindow().getAttributes();
					// Together with FLAG_DIM_BEHIND, this dims the content behind the dialog at a
					// strength of 0.7.
					lp.dimAmount=0.7f;
					infoDialog.getWindow().setAttributes(lp); 
					infoDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					infoDialog.show();
				}
			});
		} else {
			// Add a click handler that does nothing.
			forecastInfoSourceContainer.setOnClickListener(new View.OnClickListener() {

				// Replacing the listener stops a tap from opening a dialog left over from a
				// previous forecast.
				@Override
				public void onClick(View v) {

				}

			});
		}
	}
}
