/*
 * The constructor restores the premium flag from ZenvilorPrefs or infers it, then reports it to
 * analytics, so AnalyticsTracker.initialize() has to run before the first getInstance().
 * SAVE_QuestTimer holds an absolute deadline in milliseconds, which isTimerExpired() compares with
 * the current time. Loading and showing the interstitial are skipped for premium users, and
 * closing a shown ad moves the deadline ACTIVATE_DELAY ahead.
 */
package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Process-wide singleton holding the premium flag and the single interstitial ad. State lives in
 * the "ZenvilorPrefs" file shared with QuestFragment.
 */
public class QuestManager {
    private static QuestManager instance = null;
    private final SharedPreferences prefs;
    private final Context context;
    private InterstitialAd interstitialAd;
    private boolean premium = false;

    private void setQuestTimer(int interval) {
        Time time = new Time();
        time.setToNow();
        // Stores now + interval, so REDO_DELAY outside DEBUG puts the deadline two hours ahead.
        Long timer = time.toMillis(false) + interval;
        prefs.edit().putLong("SAVE_QuestTimer", timer).apply();
    }

    private void loadState() {
        // Once SAVE_QuestStats exists, it alone decides premium and the timer is left untouched.
        if (prefs.contains("SAVE_QuestStats")) {
            premium = prefs.getBoolean("SAVE_QuestStats", false);
        } else {
            // On first run with no saved flag, the user is stored as not premium if quests 2, 3
            // and 4 are all still new or unsaved. If any of them is past new, the user is marked
            // premium.
            if ((prefs.getInt("SAVE_QuestState" + Integer.toString(2), QuestConstants.QuestState.QUEST_STATE_NEW.ordinal()) == QuestConstants.QuestState.QUEST_STATE_NEW.ordinal()) &&
                    (prefs.getInt("SAVE_QuestState" + Integer.toString(3), QuestConstants.QuestState.QUEST_STATE_NEW.ordinal()) == QuestConstants.QuestState.QUEST_STATE_NEW.ordinal()) &&
                    (prefs.getInt("SAVE_QuestState" + Integer.toString(4), QuestConstants.QuestState.QUEST_STATE_NEW.ordinal()) == QuestConstants.QuestState.QUEST_STATE_NEW.ordinal())) {
                prefs.edit().putBoolean("SAVE_QuestStats", false).apply();
            } else {
                markPremium();
            }
            // Runs only on this first-run path, whichever way premium was decided.
            setQuestTimer(QuestConstants.REDO_DELAY);
        }
    }

    private void trackStats() {
        String premValue = premium ? "premium" : "adSupported";
        AnalyticsTracker.getTracker().send(new HitBuilders.EventBuilder("system", "submitStats").setCustomDimension(1, premValue).build());
    }

    private QuestManager(Context context) {
        this.context = context;

        prefs = this.context.getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        loadState();
        trackStats();
    }

    public static QuestManager getInstance(Context context) {
        // The first caller's context is kept, and later arguments are ignored.
        if (instance == null) {
            instance = new QuestManager(context);
        }
        return instance;
    }

    public void loadAd(String adUnitId) {
        if (!premium) {
            // Each call replaces the previous ad object, even one that has already loaded.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public boolean isTimerExpired() {
        // With no timer saved, the default 0 makes this true.
        long timer = prefs.getLong("SAVE_QuestTimer", 0);
        Time time = new Time();
        time.setToNow();
        return time.toMillis(false) >= timer;
    }

    public boolean showAd(final AdListener listener) {
        boolean adShown = false;
        if (!premium) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        setQuestTimer(QuestConstants.ACTIVATE_DELAY);
                        // The timer is set before the caller's listener runs, so the listener sees
                        // the new deadline.
                        listener.onAdClosed();
                    }
                });
                interstitialAd.show();
                adShown = true;
            } else {
                // If the ad has not loaded yet or loadAd() never ran, no ad is shown, an analytics
                // event is sent and false is returned.
                AnalyticsTracker.getTracker().send(new HitBuilders.EventBuilder("ad", "noAdDelivered").build());
            }
        }
        return adShown;
    }

    public void markPremium() {
        premium = true;
        prefs.edit().putBoolean("SAVE_QuestStats", true).apply();
    }
}
