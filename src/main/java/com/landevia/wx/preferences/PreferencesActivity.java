/*
 * Builds the settings screen in code from three small factories (category, check and list), whose
 * preferences persist under WxAppPreferences keys. The listener registered at the end of onCreate,
 * and dropped in onDestroy, sees each stored change. Location and alarm days are plain preferences
 * with no stored value to show, so onResume rebuilds their summaries from WxAppPreferences.
 * chooseDays writes the days itself, as ids joined by ", ".
 */
package com.landevia.wx.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.landevia.wx.R;
import com.landevia.wx.WeatherappActivity;
import com.landevia.wx.wxdata.util.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen, built in code: units, extended forecast winds, the location and the alarm
 * clock, each stored in the form WxAppPreferences reads. An alarm change reschedules the alarm.
 * Any change, the location screens' included, makes the main screen's next start a hard refresh.
 */
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Only these keys reschedule alarms. The sound, volume and snooze keys are absent, so changing
     * one of them only marks the options changed.
     */
    private static final List<String> ALARM_KEYS = Arrays.asList(WxAppPreferences.USE_ALARM, WxAppPreferences.ALARM_HOUR,
            WxAppPreferences.ALARM_MINUTE, WxAppPreferences.ALARM_DAYS, WxAppPreferences.BAD_WX_ALARM_EARLY,
            WxAppPreferences.BAD_WX_ALARM_EARLY_MINUTES);

    /**
     * Kept as fields because their summaries are computed rather than taken from a stored entry,
     * and are refreshed after onCreate has returned.
     */
    private Preference location;
    private Preference days;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        PreferenceCategory units = category(screen, "Units");
        units.addPreference(list(WxAppPreferences.TEMPERATURE_UNIT, "Temperature", Unit.tempDisplayNames(), Unit.tempNames(), Unit.C.name()));
        units.addPreference(list(WxAppPreferences.WIND_UNIT, "Wind", Unit.windDisplayNames(), Unit.windNames(), Unit.KMH.name()));
        units.addPreference(check(WxAppPreferences.SHOW_EXTENDED_FORECAST_WIND, "Show extended forecast winds"));

        location = new Preference(this);
        location.setTitle("Location");
        // The click is handled by launching ViewLocationActivity. Whatever it stores is shown here
        // the next time onResume runs.
        location.setIntent(new Intent(this, ViewLocationActivity.class));
        category(screen, "Location").addPreference(location);

        {
            PreferenceCategory alarm = category(screen, "Alarm clock");
            alarm.addPreference(check(WxAppPreferences.USE_ALARM, "Alarm on"));
            // The same strings serve as labels and stored values, so picking "7" stores "7". The
            // default is a string too, since ListPreference stores strings.
            alarm.addPreference(list(WxAppPreferences.ALARM_HOUR, "Hour", numbers(0, 23, 1), numbers(0, 23, 1), "0"));
            alarm.addPreference(list(WxAppPreferences.ALARM_MINUTE, "Minute", numbers(0, 59, 1), numbers(0, 59, 1), "0"));
            // A plain Preference does not write its own value. The click opens chooseDays, which
            // writes ALARM_DAYS directly.
            days = new Preference(this);
            days.setKey(WxAppPreferences.ALARM_DAYS);
            days.setTitle("Days");
            days.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    chooseDays();
                    return true;
                }
            });
            alarm.addPreference(days);
            String[] sounds = { "Bleep", "Heal", "Little spotted kiwi", "Saddleback", "Tui 1", "Tui 2" };
            // Stored values are raw resource ids written as decimal strings, in the same order as
            // the names in sounds. Fine weather defaults to the first sound and rainy weather to
            // the second.
            String[] soundIds = { String.valueOf(R.raw.bleep), String.valueOf(R.raw.heal), String.valueOf(R.raw.little_spotted_kiwi),
                    String.valueOf(R.raw.saddleback), String.valueOf(R.raw.tui1), String.valueOf(R.raw.tui2) };
            alarm.addPreference(list(WxAppPreferences.ALARM_SOUND_ID, "Fine weather sound", sounds, soundIds, soundIds[0]));
            alarm.addPreference(list(WxAppPreferences.ALARM_SOUND_ID_RAINY, "Rainy weather sound", sounds, soundIds, soundIds[1]));
            SeekBarDialoguePreference volume = new SeekBarDialoguePreference(this, 100);
            volume.setKey(WxAppPreferences.ALARM_VOLUME);
            volume.setTitle("Volume");
            alarm.addPreference(volume);
            alarm.addPreference(list(WxAppPreferences.ALARM_SNOOZE_MINUTES, "Snooze minutes", numbers(1, 30, 1), numbers(1, 30, 1), "5"));
            alarm.addPreference(check(WxAppPreferences.BAD_WX_ALARM_EARLY, "Early check for bad weather"));
            // numbers(5, 120, 5) gives "5", "10", … "120", which is 24 choices.
            alarm.addPreference(list(WxAppPreferences.BAD_WX_ALARM_EARLY_MINUTES, "Early check minutes", numbers(5, 120, 5), numbers(5, 120, 5), "30"));
        }
        // Registered on the same SharedPreferences that chooseDays writes, so saving the days also
        // arrives in onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WxLocation wxLocation = new WxAppPreferences(this).getWxLocation();
        // Shown as the toponym name and the country name, joined by ", ".
        location.setSummary(wxLocation == null ? "not set" : wxLocation.getToponymName() + ", " + wxLocation.getCountryName());
        if (days != null) {
            days.setSummary(new WxAppPreferences(this).getAlarmDayNames());
        }
    }

    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key, before the alarm check.
        WeatherappActivity.setOptionsChanged();
        if (ALARM_KEYS.contains(key)) {
            new WxAppPreferences(this).updateAlarms();
        }
    }

    private void chooseDays() {
        final SharedPreferences shared = getPreferenceManager().getSharedPreferences();
        final boolean[] checked = new boolean[WxAppPreferences.DAY_OF_WEEK_IDS.length];
        // A saved value of two ids joined by ", " splits back into those two ids. Each day's box
        // is ticked when its id is among them. DAY_OF_WEEK_IDS and DAY_OF_WEEK_NAMES must stay
        // parallel, because the same index reads both.
        List<String> saved = Arrays.asList(shared.getString(WxAppPreferences.ALARM_DAYS, "").split(", "));
        for (int i = 0; i < checked.length; i++) {
            checked[i] = saved.contains(WxAppPreferences.DAY_OF_WEEK_IDS[i]);
        }
        new AlertDialog.Builder(this).setTitle("Days")
                .setMultiChoiceItems(WxAppPreferences.DAY_OF_WEEK_NAMES, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the local array changes while the dialog is open. Cancel discards
                        // the ticks, and only OK stores them.
                        checked[which] = isChecked;
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Ids are collected in day order, whatever order the boxes were ticked in.
                        List<String> ids = new ArrayList<String>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                ids.add(WxAppPreferences.DAY_OF_WEEK_IDS[i]);
                            }
                        }
                        // commit writes synchronously. Because ALARM_DAYS is in ALARM_KEYS, the
                        // listener then reschedules the alarms.
                        shared.edit().putString(WxAppPreferences.ALARM_DAYS, String.join(", ", ids)).commit();
                        // Refreshed here because closing the dialog does not pass through
                        // onResume.
                        days.setSummary(new WxAppPreferences(PreferencesActivity.this).getAlarmDayNames());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private PreferenceCategory category(PreferenceScreen screen, String title) {
        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(title);
        screen.addPreference(category);
        return category;
    }

    private CheckBoxPreference check(String key, String title) {
        CheckBoxPreference preference = new CheckBoxPreference(this);
        preference.setKey(key);
        preference.setTitle(title);
        return preference;
    }

    private ListPreference list(String key, String title, String[] entries, String[] values, String defaultValue) {
        ListPreference preference = new ListPreference(this);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setEntries(entries);
        preference.setEntryValues(values);
        preference.setDefaultValue(defaultValue);
        // "%s" makes the summary show the label of the chosen entry.
        preference.setSummary("%s");
        return preference;
    }

    /**
     * Both ends are included when the step lands on to, so numbers(1, 30, 1) gives 30 strings. A
     * step of zero or less would never end the loop.
     */
    private static String[] numbers(int from, int to, int step) {
        List<String> numbers = new ArrayList<String>();
        for (int n = from; n <= to; n += step) {
            numbers.add(String.valueOf(n));
        }
        return numbers.toArray(new String[0]);
    }
}
