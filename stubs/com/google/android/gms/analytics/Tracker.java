// Stand-in for Google Play services analytics' tracker: with no analytics server here, a hit that
// is sent goes to the Android log under the tag "Analytics", so that what is sent can be seen.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String name;

    Tracker(GoogleAnalytics analytics, String name) {
        this.analytics = analytics;
        this.name = name;
    }

    // The three tracker options that the app switches on at start mean nothing without the
    // service.
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** Hands the hit on, unless the app is opted out. */
    public void send(Map<String, String> hit) {
        if (!analytics.isOptedOut()) {
            Log.i("Analytics", name + " " + hit);
        }
    }
}
