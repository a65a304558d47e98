// Stand-in for Google Play services analytics, which no registry here serves: it keeps the app's
// opt-out and hands out trackers that write their hits to the Android log (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;
    private boolean appOptOut = false;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One instance a process, as with the service. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** A tracker for the configuration resource configResId (an xml resource). */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, context.getResources().getResourceEntryName(configResId));
    }

    /** While true, the whole app is opted out and no tracker sends anything. */
    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    boolean isOptedOut() {
        return appOptOut;
    }
}
