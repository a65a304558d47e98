/*
 * Creates the Analytics tracker once from the application and keeps the global opt-out in step
 * with the PREF_Analytics setting, which defaults to on. initialize() must run before getTracker()
 * is used, because the tracker and context stay null until then. It also registers a listener so
 * that later preference changes apply the opt-out again.
 */
package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AnalyticsTracker {

    private static final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Any preference change applies the opt-out again, but only a change to PREF_Analytics
            // itself can send the optOut1 event.
            setAnalyticsEnabled(key.equals("PREF_Analytics"));
        }
    };
    private static Context appContext;
    private static Tracker tracker;

    public static synchronized Tracker getTracker() {
        return tracker;
    }

    public static synchronized void initialize(App context) {
        appContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_global_tracker);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        setAnalyticsEnabled(false);
    }

    private static void setAnalyticsEnabled(boolean eventOccurred) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        boolean analyticsEnabled = prefs.getBoolean("PREF_Analytics", true);

        // The event is sent before setAppOptOut() below. During initialize() eventOccurred is
        // false, so startup never sends it.
        if(eventOccurred && !analyticsEnabled) {
            getTracker().send(new HitBuilders.EventBuilder("system", "optOut1").build());
        }

        GoogleAnalytics.getInstance(appContext).setAppOptOut(!analyticsEnabled);
    }
}
