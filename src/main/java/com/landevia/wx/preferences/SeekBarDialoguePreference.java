/*
 * Dialog preference that lets the user pick an integer from zero to a fixed maximum with a seek
 * bar. Each time the dialog is built, a padded layout holding a new bar is created, and the bar is
 * preset from the int stored under this preference's key. When the dialog closes with the positive
 * button, the bar's position is persisted as an int; cancelling leaves the stored value unchanged.
 */
package com.landevia.wx.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.landevia.wx.wxdata.util.L;

public class SeekBarDialoguePreference extends DialogPreference
{

    /**
     * Replaced on every dialog build, so onDialogClosed reads the bar from the most recent build.
     */
    private SeekBar seekBar;
    private Context context;
    private int max;

    protected SeekBarDialoguePreference(Context context, int max)
    {
        super(context, null);
        this.context = context;
        this.max = max;
    }


    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setMinimumWidth(300);
        layout.setPadding(20, 20, 20, 20);

        seekBar = new SeekBar(context);
        seekBar.setMax(max);
        seekBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to max, so an unset preference opens with the bar at its far end.
        int savedValue = sharedPreferences.getInt(getKey(), max);

        seekBar.setProgress(savedValue);
        layout.addView(seekBar);
        builder.setView(layout);

        super.onPrepareDialogBuilder(builder);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        if(positiveResult)
        {
            if(L.dbg())
            {
                L.dbg("Saving value:"+seekBar.getProgress());
            }
            persistInt(seekBar.getProgress());
        }
    }
}
