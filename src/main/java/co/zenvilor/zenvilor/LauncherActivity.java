package co.zenvilor.zenvilor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

// First activity which loads
public class LauncherActivity extends Activity {

    /**
     * Splash duration in milliseconds before StartTextActivity opens.
     */
    private final static Integer splashDelayMs = 2000;
    private final Handler splashHandler = new Handler();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        // If this is the first time the user has opened the app set all default values
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);

        // if the quest timer has expired, load the ad shown after the start text
        if(QuestManager.getInstance(getApplicationContext()).isTimerExpired())
            QuestManager.getInstance(getApplicationContext()).loadAd(getResources().getString(R.string.adID_afterStartText));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Posted on every resume and removed on pause, so each return to this screen waits the
        // whole delay again and the jump runs once.
        splashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                /* Create an Intent that will start the Start activity. */
                finish();  // Get out of the stack so we don't return
                Intent splashIntent = new Intent(LauncherActivity.this, StartTextActivity.class);
                LauncherActivity.this.startActivity(splashIntent);
            }
        }, splashDelayMs);
    }

    @Override
    protected void onPause() {
        // Back or leaving the screen drops the pending jump, so the start text does not open later.
        splashHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }
}
