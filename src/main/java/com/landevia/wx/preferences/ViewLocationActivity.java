/*
 * Screen showing the saved weather location and its nearest airport, where the user decides
 * whether airport reports are used. Each resume rebuilds the layout and listeners through init,
 * reads the WxLocation from WxAppPreferences, then fills the place name and the airport row. Two
 * buttons open the auto-detect or manual location screens and finish this one. The checkbox writes
 * its state straight back into the stored WxLocation, and displayAirport drives the same checkbox.
 */
package com.landevia.wx.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.landevia.wx.R;
import com.landevia.wx.geonames.GeonamesPlace;
import com.landevia.wx.wxdata.taf.Airport;
import com.landevia.wx.wxdata.util.Bug;
import com.landevia.wx.wxdata.util.Utl;

public class ViewLocationActivity extends TrackedActivity
{
    private TextView nearestAirportNameTextView;
    private TextView nearestAirportAdviceTextView;
    private CheckBox nearestAirportEnabledCheckBox;
    private TextView yrNoPlaceNameTextView;
    /**
     * Kept across resumes: onResume only overwrites these when a location is stored, so with none
     * stored they keep whatever an earlier resume loaded.
     */
    private GeonamesPlace geonamesLocation;
    private Airport closestAirport;
    private WxAppPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // No layout is set here; init in onResume sets it, so the views exist only after the first
        // resume.
        super.onCreate(savedInstanceState);
    }

    private void init()
    {
        try
        {
            setContentView(R.layout.location_view);
            preferences = new WxAppPreferences(this);

            Button detectButton = (Button) findViewById(R.id.locationAutoDetectButton);
            detectButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Utl.track("ViewLocationActivity", "AutoDetectButton", "click", 0);
                    startActivity(new Intent(getBaseContext(), InAppLocationSearchActivity.class));
                    // Finishing keeps this screen out of the back stack, so the user does not
                    // return to a copy showing the old location.
                    finish();

                }
            });

            Button selectAnotherButton = (Button) findViewById(R.id.locationSelectAnotherButton);
            selectAnotherButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(getBaseContext(), ChooseLocationActivity.class));
                    Utl.track("ViewLocationActivity", "ChangeLocationButton", "click", 0);
                    finish();

                }
            });

            yrNoPlaceNameTextView = (TextView) findViewById(R.id.locationYrNoPlaceNameTextView);
            nearestAirportNameTextView = (TextView) findViewById(R.id.locationNearestAirportNameTextView);
            nearestAirportAdviceTextView = (TextView) findViewById(R.id.locationNearestAirportAdvice);
            nearestAirportEnabledCheckBox = (CheckBox) findViewById(R.id.locationNearestAirportEnableCheckBox);

            WxLocation wxLocation = preferences.getWxLocation();

            // The box can only be toggled when a stored location already has an airport;
            // displayAirport may later enable or disable it by distance.
            nearestAirportEnabledCheckBox.setEnabled(wxLocation != null && wxLocation.hasNearbyAirport());

            nearestAirportEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Reloads the stored location instead of reusing the one read in init, so only
                    // the airport flag changes and every other saved field stays as currently
                    // stored.
                    WxLocation wxLocation = preferences.getWxLocation();
                    wxLocation.setUseNearbyAirport(isChecked);
                    preferences.saveWxLocation(wxLocation);
                }
            });
        }
        catch (Throwable t)
        {
            Bug.major(this, t, "Failed to set up SelectLocationActivity");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        init();

        WxLocation wxLocation = preferences.getWxLocation();
        if (wxLocation != null)
        {
            geonamesLocation = wxLocation.location;
            closestAirport = wxLocation.nearbyAirport;
        }

        try
        {
            // The airport row is filled only when a place is known.
            if (geonamesLocation != null)
            {
                displayYrNoLocation(geonamesLocation);
                if(closestAirport != null)
                {
                    displayAirport(closestAirport, wxLocation);
                }
            }
        }
        catch (Throwable t)
        {
            Bug.major(this, t, "Failed onResume SelectLocationActivity");
        }
    }

    private void displayYrNoLocation(GeonamesPlace result)
    {
        yrNoPlaceNameTextView.setText("(" + result.toponymName + ", " + result.adminName1 + ", " + result.countryCode + ")");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Sends queued analytics events, including the button clicks tracked above, before the
        // activity goes away.
        EasyTracker.getTracker().dispatch();
    }

    /**
     * Fills the airport row by distance. Beyond 100 km, or with no airport, it shows not found and
     * disables the box. Otherwise it names the airport and picks the advice and a default tick
     * from the whole-kilometre distance; a stored location's flag then overrides that default.
     * Each setChecked that changes the box fires the listener from init, which saves the flag.
     */
    private void displayAirport(Airport result, WxLocation wxLocation)
    {

        if(result == null || result.getDistanceKm() > 100)
        {
            nearestAirportEnabledCheckBox.setEnabled(false);
            nearestAirportEnabledCheckBox.setChecked(false);
            nearestAirportNameTextView.setText("(Not found)");
        }
        else
        {
            nearestAirportEnabledCheckBox.setEnabled(true);
            nearestAirportNameTextView.setText("(" + result.getName() + ")");

            long distance = result.getDistanceKmInt();

            // Example: 45 km fails > 60 but passes > 30, so the box is ticked and the
            // erratic-results advice is shown; 20 km gets the plain recommendation, and 75 km is
            // left unticked.
            if(distance > 60)
            {
                nearestAirportAdviceTextView.setText("Distance "+distance+" km, this may be too far away to give an accurate forecast, it depends on the local weather patterns.");
                nearestAirportEnabledCheckBox.setChecked(false);
            }
            else if(distance > 30)
            {
                nearestAirportEnabledCheckBox.setChecked(true);
                nearestAirportAdviceTextView.setText("Distance "+distance+" km, recommended but may produce erratic results in some locations.");
            }
            else
            {
                nearestAirportEnabledCheckBox.setChecked(true);
                nearestAirportAdviceTextView.setText("Distance "+distance+" km, recommended.");
            }

            if(wxLocation != null)
            {
                // The user's saved choice wins over the distance-based default set just above.
                nearestAirportEnabledCheckBox.setChecked(wxLocation.isUseNearbyAirport());
            }
        }
    }
}
