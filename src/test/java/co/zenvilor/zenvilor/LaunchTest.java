/*
 * Follows the launch. LauncherActivity writes default settings and, after a two-second delay on
 * the main looper, starts StartTextActivity and finishes. The tests advance the looper in measured
 * steps so they can tell the moment just before the jump from the moment just after it.
 * StartTextActivity shows an intro once and then one daily text, chosen by
 * SAVE_StartTextCurrentIndex and SAVE_StartTextTime. Its button shows the ad loaded at launch
 * before opening MainActivity.
 */
package co.zenvilor.zenvilor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchWritesDefaultsAndOpensStartTextAfterTwoSeconds() {
        assertNotNull(AnalyticsTracker.getTracker());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals("60", settings.getString("PREF_Notification_Interval", null));
        assertTrue(settings.contains("PREF_Notification_End"));
        // first run: the quest timer has not run out, so no ad is there to show
        assertFalse(QuestManager.getInstance(app).isTimerExpired());
        // 1900 ms is just short of the delay, so nothing starts yet; the next 100 ms reach 2000
        // ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        next(StartTextActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void leavingTheSplashDropsItsJumpAndAReturnWaitsTheWholeDelayOnce() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Stopped after 1000 ms, the splash must not jump, even once the 2000 ms would have
        // passed.
        launcher.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the return the whole delay runs again, so 1900 ms are still too few; the later
        // 5000 ms allow exactly one start.
        launcher.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        next(StartTextActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startButtonShowsTheAdLoadedAtLaunchThenOpensMain() {
        // Premium is off and the timer is zero, so the timer has run out and the ad loaded at
        // launch may show.
        prefs.edit().putBoolean("SAVE_QuestStats", false).putLong("SAVE_QuestTimer", 0).commit();
        start(LauncherActivity.class);
        StartTextActivity startText = start(StartTextActivity.class);
        startText.findViewById(R.id.StartTextButton).performClick();
        // the ad was shown and closed: the next one waits an hour
        assertEquals(QuestConstants.ACTIVATE_DELAY.longValue(), prefs.getLong("SAVE_QuestTimer", 0));
        next(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(startText.isFinishing());
    }

    private String startText() {
        return ((TextView) start(StartTextActivity.class).findViewById(R.id.StartTextTextView))
                .getText().toString();
    }

    @Test
    public void startTextShowsTheIntroOnceThenOneTextADayBehindThePrefix() {
        // The very first start shows the intro.
        assertTrue(startText().startsWith("Welcome!"));
        // the same day keeps its text
        assertEquals("Today: Small steps every day.", startText());
        assertEquals("Today: Small steps every day.", startText());
        // A stored time of 0 counts as an earlier day, so the next text is chosen.
        prefs.edit().putLong("SAVE_StartTextTime", 0).commit();
        assertEquals("Today: You are stronger than you think.", startText());
        // after the last text the cycle starts again at 1, never at the intro
        prefs.edit().putInt("SAVE_StartTextCurrentIndex", 3).putLong("SAVE_StartTextTime", 0).commit();
        assertEquals("Today: Small steps every day.", startText());
    }
}
