/*
 * Tests MainActivity's quest pager and QuestActivationTask, which writes one PNG image per quest
 * day into the files directory and updates the quest states in preferences. Quests are numbered
 * from 1 in preferences and image names, while pager pages and activation slots count from 0, so
 * slot 1 means quest 2. The executor override makes doInBackground run during execute, and idle()
 * then delivers onPostExecute, so activate() returns with the task fully done. Other tests check
 * the reminder notification and alarm on opening, the buttons each state shows, and the edge glow
 * when pulling past the first page.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

public class QuestTest extends AppTestBase {
    /**
     * Pixel value of a covered cell in a day image; 0 in the checks below is a fully transparent
     * pixel.
     */
    private static final int TILE = 0xFF424242;

    @Before
    public void activationRunsInPlace() {
        // doInBackground runs at once; idle() then delivers onPostExecute on the main thread
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            // Runs each task on the calling thread, at once.
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    private File image(Integer quest, Integer day) {
        // Named q<quest>_<day>.png, with the quest counted from 1 and the day from 0.
        return new File(app.getFilesDir(), "q" + quest + "_" + day + ".png");
    }

    private void setQuest(Integer quest, Integer state, Integer day) {
        prefs.edit().putInt("SAVE_QuestState" + quest, state).putInt("SAVE_QuestDay" + quest, day).commit();
    }

    private void activate(Integer slot, Boolean restart) {
        // Uses a fresh MainActivity for each call; the task gets its slot, the restart flag and
        // the activity to report to.
        new QuestActivationTask(slot, restart, start(MainActivity.class)).execute();
        idle();
    }

    @Test
    public void mainScreenOpensOnTheActiveQuestAndClearsTheReminder() {
        // Quest 3 marked active makes the pager open on page 2.
        prefs.edit().putInt("SAVE_QuestActualActive", 3).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A reminder already showing must be cancelled when the main screen opens.
        notifications.notify(QuestConstants.NOTIFICATION_ID, new Notification());
        MainActivity main = start(MainActivity.class);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.questCollectionPager)).getCurrentItem());
        assertEquals("Quest of Work", ((TextView) questPage(main, 2).findViewById(R.id.Quest_Name)).getText());
        assertNull(shadowOf(notifications).getNotification(QuestConstants.NOTIFICATION_ID));
        // Opening the main screen also schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void questPageShowsTheButtonsOfItsStateAndItsInfo() {
        // Quest 2 is paused on day 1, while quest 1 is marked active but has no stored state.
        setQuest(2, PAUSED, 1);
        prefs.edit().putInt("SAVE_QuestActualActive", 1).commit();
        MainActivity main = start(MainActivity.class);
        View first = questPage(main, 0), second = questPage(main, 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.Quest_Activate).getVisibility());
        // Quest 1 offers only Activate; the button line is INVISIBLE rather than GONE, so it keeps
        // its space in the layout.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.Quest_ButtonLine).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.Quest_Activate).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.Quest_PausedButtonLine).getVisibility());
        // A paused quest shows its paused buttons under a transparent overlay.
        assertEquals(View.VISIBLE, second.findViewById(R.id.Quest_Transparent).getVisibility());
        second.findViewById(R.id.Quest_InfoButton).performClick();
        assertTrue(next(TextShowActivity.class).getStringExtra("ZENVILOR_TEXT_SHOW_TEXT").startsWith("Five days for your mind"));
    }

    @Test
    public void questOneIntroOpensWhileNoQuestWasEverActive() {
        start(MainActivity.class);
        assertEquals("Quest of Body", next(TextShowActivity.class).getStringExtra("ZENVILOR_TEXT_SHOW_TITLE"));
        // Once any quest has been active, the intro no longer opens.
        prefs.edit().putInt("SAVE_QuestActualActive", 2).commit();
        start(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void activateWritesTheDayImagesSavesTheStateAndShowsTheDescription() {
        MainActivity main = start(MainActivity.class);
        next(TextShowActivity.class);
        questPage(main, 0).findViewById(R.id.Quest_Activate).performClick();
        // idle delivers the task's result, after which the description opens.
        idle();
        assertTrue(next(TextShowActivity.class).getStringExtra("ZENVILOR_TEXT_SHOW_TEXT").startsWith("The quest of your body"));
        assertEquals(1, prefs.getInt("SAVE_QuestActualActive", -1));
        assertEquals(ACTIVE.intValue(), prefs.getInt("SAVE_QuestState1", -1));
        // the first day covers every cell; the last only the cells that clear on day 5 (4, 9, 14)
        Bitmap first = BitmapFactory.decodeFile(image(1, 0).getPath());
        Bitmap last = BitmapFactory.decodeFile(image(1, 4).getPath());
        assertEquals(TILE, first.getPixel(0, 0));
        assertEquals(0, last.getPixel(0, 0));
        assertEquals(TILE, last.getPixel(QuestConstants.TILE_WIDTH - 1, 2 * QuestConstants.TILE_HEIGHT - 1));
        // No image is written past the last day, index 4.
        assertFalse(image(1, 5).exists());
    }

    @Test
    public void aNewQuestPausesTheActiveOneAndKeepsOnlyItsCurrentDayImage() {
        // Quest 1 is activated first so that its images exist.
        activate(0, false);
        setQuest(1, ACTIVE, 2);
        activate(1, false);
        // Activating quest 2 pauses quest 1 and deletes every image of it except day 2, its
        // current day.
        assertEquals(PAUSED.intValue(), prefs.getInt("SAVE_QuestState1", -1));
        assertEquals(2, prefs.getInt("SAVE_QuestActualActive", -1));
        assertTrue(image(1, 2).exists());
        assertFalse(image(1, 0).exists() || image(1, 1).exists() || image(1, 3).exists() || image(1, 4).exists());
        // a finished quest loses all its images
        setQuest(2, FINISHED, 5);
        activate(2, false);
        assertFalse(image(2, 0).exists() || image(2, 4).exists());
        assertEquals(FINISHED.intValue(), prefs.getInt("SAVE_QuestState2", -1));
    }

    @Test
    public void theActiveQuestOnlyResetsItsDay() {
        activate(0, false);
        setQuest(1, ACTIVE, 3);
        // Deleting day 0 shows whether a repeated activation writes the images again.
        image(1, 0).delete();
        activate(0, false);
        // Activating the quest that is already active only resets its day to 0; day 0's image is
        // not rewritten.
        assertEquals(0, prefs.getInt("SAVE_QuestDay1", -1));
        assertFalse(image(1, 0).exists());
    }

    @Test
    public void continueKeepsThePausedDayAndRedoResetsIt() {
        setQuest(2, PAUSED, 3);
        // Without restart, the paused quest 2 goes on from day 3.
        activate(1, false);
        assertEquals(3, prefs.getInt("SAVE_QuestDay2", -1));
        activate(0, false);
        // Activating quest 1 first pauses quest 2, so the restart works on a paused quest.
        activate(1, true);
        assertEquals(0, prefs.getInt("SAVE_QuestDay2", -1));
        assertEquals(ACTIVE.intValue(), prefs.getInt("SAVE_QuestState2", -1));
    }

    @Test
    public void anImageThatCannotBeWrittenShowsTheErrorCode() {
        // A directory at the path of quest 1's last image makes that write fail.
        assertTrue(image(1, 4).mkdirs());
        activate(0, false);
        assertEquals("The quest could not be activated (error 1).", ShadowToast.getTextOfLatestToast());
        // The failed activation stores no active quest, so the default -1 comes back.
        assertEquals(-1, prefs.getInt("SAVE_QuestActualActive", -1));
    }

    /** Robolectric turns the platform's edge effect off; a device shows its glow. */
    @Implements(EdgeEffect.class)
    public static class GlowingEdgeEffect {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // the glow, EdgeEffect.TYPE_GLOW
        }
    }

    @Test
    @Config(shadows = GlowingEdgeEffect.class)
    public void pullingPastTheFirstPageShowsTheEdgeGlow() throws Exception {
        prefs.edit().putInt("SAVE_QuestActualActive", 1).commit();
        ViewPager pager = (ViewPager) start(MainActivity.class).findViewById(R.id.questCollectionPager);
        long now = SystemClock.uptimeMillis();
        // The finger goes down near the left edge at x 10, then moves right in 50-pixel steps to
        // 250, pulling toward a page before the first.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int x = 50; x <= 250; x += 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        Field left = ViewPager.class.getDeclaredField("mLeftEdge"), right = ViewPager.class.getDeclaredField("mRightEdge");
        left.setAccessible(true);
        right.setAccessible(true);
        // mLeftEdge and mRightEdge are private, so reflection reads them; only the left edge is
        // still glowing.
        assertFalse(((EdgeEffectCompat) left.get(pager)).isFinished());
        assertTrue(((EdgeEffectCompat) right.get(pager)).isFinished());
    }
}
