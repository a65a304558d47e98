/*
 * Checks the text screen: how it renders and aligns its text, plays its sound, hides or fills its
 * options menu, and shows an ad on OK; and where each menu item leads. Screens are started with
 * intents built by text(), and menus are filled by calling onCreateOptionsMenu() on a RoboMenu.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;

public class TextMenuTest extends AppTestBase {

    private Intent text(String text) {
        return new Intent(app, TextShowActivity.class).putExtra("ZENVILOR_TEXT_SHOW_TITLE", "Title")
                .putExtra("ZENVILOR_TEXT_SHOW_TEXT", text);
    }

    /** The menu as the framework asks the activity to fill it. */
    private Menu optionsMenu(TextShowActivity screen) {
        Menu menu = new RoboMenu(app);
        // The item count afterwards is what the activity added, which is 0 when it hides its menu.
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void textScreenShowsHtmlPlaysItsSoundHidesTheMenuAndShowsAnAdOnOk() throws Exception {
        // Loads an ad before the screen starts, so one is ready when OK is pressed.
        QuestManager.getInstance(app).loadAd(app.getString(R.string.adID_afterChallengeCompletion));
        TextShowActivity screen = start(TextShowActivity.class, text("<b>Well</b> done")
                .putExtra("ZENVILOR_SOUND", true).putExtra("ZENVILOR_SOUND_NAME", R.raw.challenge)
                .putExtra("ZENVILOR_DONT_SHOW_OPTIONS_MENU", true).putExtra("ZENVILOR_GRAVITY_LEFT", true)
                .putExtra("ZENVILOR_SHOW_AD", true));
        TextView content = (TextView) screen.findViewById(R.id.Content);
        assertEquals("Well done", content.getText().toString());
        // Masking drops vertical gravity bits, so only the horizontal alignment is compared.
        assertEquals(Gravity.LEFT, content.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // mediaPlayer is private, so it is read by reflection.
        Field player = TextShowActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(screen)).isPlaying());
        assertEquals(0, optionsMenu(screen).size());
        click(screen, "OK");
        assertTrue(screen.isFinishing());
        // the ad was shown: the next one waits an hour
        assertEquals(QuestConstants.ACTIVATE_DELAY.longValue(), prefs.getLong("SAVE_QuestTimer", 0));
    }

    @Test
    public void optionsMenuOpensSettingsInfoWithTheVersionAndManual() {
        TextShowActivity screen = start(TextShowActivity.class, text("Hello"));
        assertEquals(3, optionsMenu(screen).size());
        shadowOf(screen).clickMenuItem(R.id.menuSettings);
        next(SettingsActivity.class);
        shadowOf(screen).clickMenuItem(R.id.menuInfo);
        Intent info = next(TextShowActivity.class);
        // The info screen itself carries ZENVILOR_DONT_SHOW_OPTIONS_MENU, so it shows no menu.
        assertTrue(info.getStringExtra("ZENVILOR_TEXT_SHOW_TEXT").startsWith("Version 1.0"));
        assertTrue(info.getBooleanExtra("ZENVILOR_DONT_SHOW_OPTIONS_MENU", false));
        shadowOf(screen).clickMenuItem(R.id.menuManual);
        assertEquals(app.getString(R.string.Manual), next(TextShowActivity.class).getStringExtra("ZENVILOR_TEXT_SHOW_TEXT"));
    }
}
