/*
 * Starts analytics tracking when the application is created.
 */
package co.zenvilor.zenvilor;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        AnalyticsTracker.initialize(this);
    }
}
