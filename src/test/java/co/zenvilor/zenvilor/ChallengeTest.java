/*
 * Drives the daily challenge from the quest page through ChallengeActivity and back into
 * MainActivity's result handling. mainOnDay stores quest 1 as the active quest on a given day and
 * starts MainActivity. doChallenge opens the challenge the page asked for and presses Done.
 * SAVE_ChallengeTime holds the day of the year of the last accepted challenge: Done is refused on
 * that same day, and an accepted Done resets the power-up and affirmation counters. The quest
 * moves on only when MainActivity receives RESULT_OK, which is why the tests deliver results by
 * hand.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;

public class ChallengeTest extends AppTestBase {
    /**
     * Day of the year, 1 to 366, read once when the test instance is built.
     */
    private final Integer today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

    private MainActivity mainOnDay(Integer day) {
        // Quest 1 is both the one marked active and in the ACTIVE state, so its page offers the
        // challenge button.
        prefs.edit().putInt("SAVE_QuestActualActive", 1).putInt("SAVE_QuestState1", ACTIVE)
                .putInt("SAVE_QuestDay1", day).commit();
        return start(MainActivity.class);
    }

    /** Opens the day's challenge from the quest page and presses Done. */
    private ChallengeActivity doChallenge(MainActivity main) {
        questPage(main, 0).findViewById(R.id.Quest_Challenge).performClick();
        // The intent is the one the page asked to start, so the challenge gets the same extras it
        // would get on a device.
        ChallengeActivity challenge = start(ChallengeActivity.class, next(ChallengeActivity.class));
        challenge.findViewById(R.id.Challenge_Done).performClick();
        return challenge;
    }

    @Test
    public void doneOnAnotherDayResetsTheCountersAndMovesTheQuestADayOn() {
        // today % 366 + 1 is always another day: today 100 gives 101, and today 366 gives 1, so
        // the stored day never equals today.
        prefs.edit().putLong("SAVE_ChallengeTime", today % 366 + 1).putInt("SAVE_PowerUpCount", 3)
                .putInt("SAVE_AffirmationCount", 2).commit();
        MainActivity main = mainOnDay(1);
        questPage(main, 0).findViewById(R.id.Quest_Challenge).performClick();
        Intent intent = next(ChallengeActivity.class);
        // A stored day of 1 is shown as Day 2 in the challenge text.
        assertEquals("Day 2: Drink a glass of water every hour.", intent.getStringExtra("ZENVILOR_CHALLENGE_TEXT"));
        ChallengeActivity challenge = start(ChallengeActivity.class, intent);
        challenge.findViewById(R.id.Challenge_Done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(challenge).getResultCode());
        assertTrue(challenge.isFinishing());
        assertEquals(0, prefs.getInt("SAVE_PowerUpCount", -1));
        assertEquals(0, prefs.getInt("SAVE_AffirmationCount", -1));
        // The accepted challenge records today as the last challenge day.
        assertEquals(today.longValue(), prefs.getLong("SAVE_ChallengeTime", -1));

        // Only the result reaching MainActivity moves the quest from day 1 to day 2 and asks for
        // the congratulation.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(2, prefs.getInt("SAVE_QuestDay1", -1));
        assertEquals(ACTIVE.intValue(), prefs.getInt("SAVE_QuestState1", -1));
        Intent congrats = next(TextShowActivity.class);
        assertTrue(congrats.getBooleanExtra("ZENVILOR_SHOW_AD", false));
        assertTrue(congrats.getBooleanExtra("ZENVILOR_SOUND", false));
        assertEquals(R.raw.challenge, congrats.getIntExtra("ZENVILOR_SOUND_NAME", -1));
        // the congratulation plays its sound
        start(TextShowActivity.class, congrats);
    }

    @Test
    public void aResultThatReachesTheRestoredPageBeforeItResumesMovesTheQuestOn() {
        mainOnDay(1);
        // This activity plays the one the process loses; its request code is needed to deliver the
        // result later.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        questPage(before.get(), 0).findViewById(R.id.Quest_Challenge).performClick();
        Integer request = shadowOf(before.get()).getNextStartedActivityForResult().requestCode;
        Bundle saved = new Bundle();
        // The saved bundle carries the pager's fragments, which the new activity restores in
        // create.
        before.pause().stop().saveInstanceState(saved).destroy();
        // the process was killed: the new one restores the page and delivers the result first
        ActivityController<MainActivity> after = Robolectric.buildActivity(MainActivity.class).create(saved).start();
        // onActivityResult is protected, so it is called by reflection, before resume and with no
        // data intent.
        ReflectionHelpers.callInstanceMethod(FragmentActivity.class, after.get(), "onActivityResult",
                ClassParameter.from(int.class, request), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, null));
        // The restored page handles the result even before resume, so day 1 becomes 2.
        assertEquals(2, prefs.getInt("SAVE_QuestDay1", -1));
        next(TextShowActivity.class);
        after.resume();
    }

    @Test
    public void doneOnTheDayOfTheLastChallengeIsRefused() {
        prefs.edit().putLong("SAVE_ChallengeTime", today).commit();
        // On the stored day, Done leaves the challenge open and shows a toast.
        ChallengeActivity challenge = doChallenge(mainOnDay(0));
        assertFalse(challenge.isFinishing());
        assertEquals("Today's challenge is done. Come back tomorrow.", ShadowToast.getTextOfLatestToast());
        // the first challenge ever starts its day, so it too waits
        prefs.edit().remove("SAVE_ChallengeTime").commit();
        assertFalse(doChallenge(mainOnDay(0)).isFinishing());
    }

    @Test
    public void theLastChallengeFinishesTheQuest() {
        prefs.edit().putLong("SAVE_ChallengeTime", today % 366 + 1).commit();
        // MAX_DAYS - 1 is the last day, so this Done completes the quest.
        MainActivity main = mainOnDay(QuestConstants.MAX_DAYS - 1);
        Intent intent = doChallenge(main).getIntent();
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // Finishing sets the state to FINISHED instead of moving the day on.
        assertEquals(FINISHED.intValue(), prefs.getInt("SAVE_QuestState1", -1));
        assertEquals("You finished the quest of your body!",
                next(TextShowActivity.class).getStringExtra("ZENVILOR_TEXT_SHOW_TEXT"));
        // back on the page: only Redo shows
        assertEquals(View.VISIBLE, questPage(start(MainActivity.class), 0).findViewById(R.id.Quest_Redo).getVisibility());
    }
}
