/*
 * Shows the preference screen from the preferences resource and reacts to each change while the
 * screen is in the foreground. Every change reschedules the reminder alarm. The interval list
 * shows its chosen entry as its summary. A start or end time that would put the end before the
 * start is set back to match the other time.
 */
package co.zenvilor.zenvilor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so changes reach this listener only while the
        // screen is visible.
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Runs before the checks below, so the alarm is scheduled from the stored values even when
        // a time is about to be corrected.
        NotificationBuilderService.scheduleReminders(this);
        @SuppressWarnings("deprecation") Preference prefItem = findPreference(key);
        if (key.equals("PREF_Notification_Interval")) {
            ListPreference prefList = (ListPreference) prefItem;
            prefList.setSummary(prefList.getEntry());
        }
        if (key.equals("PREF_Notification_End")) {
            Long end=sharedPreferences.getLong("PREF_Notification_End", 0L);
            Long start=sharedPreferences.getLong("PREF_Notification_Start", 0L);
            // Both values are full timestamps, so the date each one was saved on also counts.
            // setTime stores the corrected value again, so this method runs once more with end
            // equal to start and makes no further change.
            if (end < start) {
                TimePreference tPref = (TimePreference) prefItem;
                tPref.setTime(start);
                Toast.makeText(this, R.string.prefs_notification_endBeforeStart, Toast.LENGTH_SHORT).show();
            }
        }
        if (key.equals("PREF_Notification_Start")) {
            Long end=sharedPreferences.getLong("PREF_Notification_End", 0L);
            Long start=sharedPreferences.getLong("PREF_Notification_Start", 0L);
            if (end < start) {
                TimePreference tPref = (TimePreference) prefItem;
                tPref.setTime(end);
                Toast.makeText(this, R.string.prefs_notification_endBeforeStart, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
