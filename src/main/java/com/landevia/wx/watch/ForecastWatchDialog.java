/*
 * Shows a single-choice list of every WeatherConcept name. OK stores an EqualOrBetterWeatherWatch
 * for the chosen concept and the period given at construction, while Remove clears the stored
 * watch in the preferences. The dialog is built once in the constructor, so show can be called
 * repeatedly on the same choices.
 */
package com.landevia.wx.watch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.landevia.wx.preferences.WxAppPreferences;
import com.landevia.wx.wxdata.weather.ValidityPeriod;

public class ForecastWatchDialog {
    private AlertDialog alertDialog;
    /**
     * This is an index into WeatherConcept.values(). It starts at 0 to match the initially checked
     * item, so pressing OK without tapping picks the first concept, Fine.
     */
    private int selectedConceptIndex;
    private Context context;
    private ValidityPeriod validityPeriod;
    private WxAppPreferences preferences;

    public ForecastWatchDialog(Context context, WxAppPreferences preferences, ValidityPeriod validityPeriod) {
        this.context = context;
        this.validityPeriod = validityPeriod;
        this.preferences = preferences;
        createDialog();
    }

    private void createDialog() {
        // Names come in declaration order, the same order as values(), so a list position maps
        // straight back to its constant in the OK handler.
        String[] conceptNames = WeatherConcept.valuesAsStrings();

        alertDialog = new AlertDialog.Builder(context)
            .setTitle("Forecast Watch")
            .setInverseBackgroundForced(true)
            .setSingleChoiceItems(conceptNames, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedConceptIndex = which;
                }
            })
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preferences.setWatch(new EqualOrBetterWeatherWatch(WeatherConcept.values()[selectedConceptIndex], validityPeriod));
                }
            })
            .setNegativeButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    preferences.removeWatch();
                }
            })
            .create();
    }

    public void show() {
        alertDialog.show();
    }
}
