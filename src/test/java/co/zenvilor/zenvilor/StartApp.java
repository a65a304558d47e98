/*
 * Walks the app's start path one activity at a time, each step taking the next intent the
 * application recorded as started and building that activity through its full lifecycle. The order
 * matters: each screen must have asked for the next before startNext() reads it, and each read
 * consumes that intent.
 */
package co.zenvilor.zenvilor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part of a start: finds the launcher activity through the manifest, starts it with
 * App, starts each activity that is asked for, presses the start button and prints the screens.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first launcher match; with none, get(0) throws.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        launch.setClassName(app, launcher);
        System.out.println("started " + start(launch).getLocalClassName());
        // Runs main-looper tasks posted up to two seconds ahead, so a screen that starts the next
        // one after a delay has done so before startNext() looks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity startText = startNext();
        System.out.println(((TextView) startText.findViewById(R.id.StartTextTextView)).getText());
        startText.findViewById(R.id.StartTextButton).performClick();

        FragmentActivity main = (FragmentActivity) startNext();
        // Optional: the main screen may or may not have asked for a further text screen, and only
        // then is it started and printed.
        Intent intro = shadowOf(app).getNextStartedActivity();
        if (intro != null) {
            Activity text = start(intro);
            System.out.println(((TextView) text.findViewById(R.id.Quest_Name)).getText() + ": "
                    + ((TextView) text.findViewById(R.id.Content)).getText());
        }
        int shown = ((ViewPager) main.findViewById(R.id.questCollectionPager)).getCurrentItem();
        // This is the tag FragmentPagerAdapter gives the page at a position, so the lookup finds
        // the shown page only with that adapter; otherwise the fragment is null and getView()
        // throws.
        View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.questCollectionPager + ":" + shown).getView();
        System.out.println("quest page: " + ((TextView) page.findViewById(R.id.Quest_Name)).getText());
        int[] buttons = {R.id.Quest_InfoButton, R.id.Quest_Challenge, R.id.Quest_PowerUp,
                R.id.Quest_Affirmation, R.id.Quest_Activate, R.id.Quest_Purchase, R.id.Quest_Redo,
                R.id.Quest_Continue, R.id.Quest_StartOver};
        for (int id : buttons) {
            TextView button = (TextView) page.findViewById(id);
            // isShown() also needs every ancestor visible, so only buttons the user could see are
            // printed.
            if (button.isShown()) {
                System.out.println("  [" + button.getText() + "]");
            }
        }
    }

    private Activity startNext() throws Exception {
        // A null intent, when nothing was started, fails in start().
        Activity activity = start(shadowOf(app).getNextStartedActivity());
        System.out.println("started " + activity.getLocalClassName());
        return activity;
    }

    private Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
