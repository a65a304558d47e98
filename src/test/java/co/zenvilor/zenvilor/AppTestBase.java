package co.zenvilor.zenvilor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Each test runs as a new process of the app, with its manifest's App. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Codes as written under the "SAVE_QuestState" keys.
     */
    static final Integer NEW = 0, ACTIVE = 2, PAUSED = 3, FINISHED = 4;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void newProcess() throws Exception {
        // A new process starts without the singleton that an earlier test made.
        Field instance = QuestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, null);
        // The host's part, as a device's decoder would be: the raw sounds are known to the player.
        for (Integer sound : new Integer[]{R.raw.challenge, R.raw.powerup}) {
            // The URI must match the one the app plays from, package name and resource id, or the
            // shadow player has no info for it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + app.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo());
        }
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The activity that was asked for last, checked by its class. */
    Intent next(Class<?> type) {
        // The intent is removed from the recorded starts, so another call returns a different one
        // or null.
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Presses the view that shows the text, as a user would. */
    void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first matching view is pressed; no match throws IndexOutOfBoundsException.
        views.get(0).performClick();
    }

    void idle() {
        // Runs what is posted to the main looper up to now, without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    View questPage(FragmentActivity main, Integer position) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:" + pager id + ":" + item
        // id, the item id here being the position. A page not yet created has no fragment, and
        // getView then throws.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.questCollectionPager + ":" + position).getView();
    }

    /** The analytics hits that went out, as the analytics stand-in logs them. */
    List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Messages in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.add(item.msg);
        }
        return hits;
    }
}
