/*
 * Checks how QuestManager gates ads and analytics. An ad shows only once one is loaded and the
 * quest timer has run out. A premium decision is stored once and then suppresses ads. Turning
 * analytics off sends one last opt-out hit. Each test reads the analytics hits in order from the
 * log, and reads the timer and the premium flag from the app's preferences. The shared listener
 * counts closes, so a show that runs through to closing can be seen in closed.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;

import java.util.List;

public class AdsAnalyticsTest extends AppTestBase {
    /**
     * Incremented only by the listener below; a show that completes inside showAd leaves it at 1.
     */
    private Integer closed = 0;
    private final AdListener listener = new AdListener() {
        @Override
        public void onAdClosed() {
            closed++;
        }
    };

    @Test
    public void adsAreShownWhenLoadedAndSpacedByTheQuestTimer() {
        QuestManager manager = QuestManager.getInstance(app);
        // the first run starts the timer, so no ad shows for two hours
        assertEquals(QuestConstants.REDO_DELAY.longValue(), prefs.getLong("SAVE_QuestTimer", 0));
        assertFalse(manager.isTimerExpired());
        // Nothing is loaded yet and the timer has not run out, so the second hit records that no
        // ad was delivered.
        assertFalse(manager.showAd(listener));
        assertTrue(hits().get(1).contains("noAdDelivered"));
        manager.loadAd("ad");
        assertTrue(manager.showAd(listener));
        assertEquals(1, closed.intValue());
        // Closing the ad restarts the timer, this time with the shorter activation delay.
        assertEquals(QuestConstants.ACTIVATE_DELAY.longValue(), prefs.getLong("SAVE_QuestTimer", 0));
        assertTrue(hits().get(0).contains("adSupported"));
    }

    @Test
    public void premiumIsDecidedOnceAndGetsNoAds() throws Exception {
        prefs.edit().putInt("SAVE_QuestState3", ACTIVE).commit();
        QuestManager manager = QuestManager.getInstance(app);
        manager.loadAd("ad");
        assertFalse(manager.showAd(listener));
        // With quest 3 active the user counts as premium, so there is one hit only and the flag is
        // stored as true.
        assertEquals(1, hits().size());
        assertTrue(hits().get(0).contains("premium"));
        assertTrue(prefs.getBoolean("SAVE_QuestStats", false));
        // a stored decision outweighs the quest states
        prefs.edit().putBoolean("SAVE_QuestStats", false).commit();
        // Dropping the singleton makes the next getInstance read the stored flag again, while
        // quest 3 is still active.
        newProcess();
        manager = QuestManager.getInstance(app);
        manager.loadAd("ad");
        assertTrue(manager.showAd(listener));
    }

    @Test
    public void turningAnalyticsOffSendsTheOptOutEventLastAndThenNothing() {
        QuestManager.getInstance(app);
        settings.edit().putBoolean("PREF_Analytics", false).commit();
        List<String> hits = hits();
        // The opt-out is the second hit and the last one.
        assertEquals(2, hits.size());
        assertTrue(hits.get(1).contains("optOut1"));
        QuestManager.getInstance(app).showAd(listener);
        settings.edit().putBoolean("PREF_Sound", false).commit();
        // Once analytics are off, neither an ad request nor a later settings change adds a hit.
        assertEquals(2, hits().size());
    }
}
