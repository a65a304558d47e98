/*
 * Covers the power-up and affirmation screens. Done counts the step in preferences and refuses a
 * second one until its delay passes, and the affirmation chooser saves a choice only when OK is
 * pressed. fromQuestPage makes quest 1 active, opens a screen from its page and returns the intent
 * the page asked to start. Counts live in SAVE_PowerUpCount and SAVE_AffirmationCount, the next
 * power-up in SAVE_PowerUpIndex and the chosen affirmation in SAVE_AffirmationChoosen. The
 * power-up's congratulation comes from MainActivity when it receives the result.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PowerUpAffirmationTest extends AppTestBase {

    /**
     * Reads the shown text of the view with that id; the view must be a TextView.
     */
    private String text(Activity activity, Integer id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent fromQuestPage(Integer button, Class<?> type) {
        prefs.edit().putInt("SAVE_QuestActualActive", 1).putInt("SAVE_QuestState1", ACTIVE).commit();
        MainActivity main = start(MainActivity.class);
        questPage(main, 0).findViewById(button).performClick();
        return next(type);
    }

    @Test
    public void powerUpDoneMovesToTheNextCountsItAndCongratulates() {
        MainActivity main = start(MainActivity.class);
        // With no quest ever active, MainActivity first opens the quest 1 intro; consuming it here
        // keeps the next check on the power-up intent.
        next(TextShowActivity.class);
        questPage(main, 0).findViewById(R.id.Quest_PowerUp).performClick();
        Intent intent = next(PowerUpActivity.class);
        PowerUpActivity powerUp = start(PowerUpActivity.class, intent);
        // Index 0 gives the first power-up, and nothing has been counted yet.
        assertEquals("Take three deep breaths.", text(powerUp, R.id.Content));
        assertEquals("Done so far: 0", text(powerUp, R.id.LowerStripe));
        powerUp.findViewById(R.id.Power_Up_Done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(powerUp).getResultCode());
        // Done moves the index from 0 to 1 and the count from 0 to 1.
        assertEquals(1, prefs.getInt("SAVE_PowerUpIndex", -1));
        assertEquals(1, prefs.getInt("SAVE_PowerUpCount", -1));
        // The result sent to MainActivity asks for the congratulation with the power-up sound.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        Intent congrats = next(TextShowActivity.class);
        assertEquals(R.raw.powerup, congrats.getIntExtra("ZENVILOR_SOUND_NAME", -1));
        start(TextShowActivity.class, congrats);
        // the pause has begun: Done is refused until it passes
        powerUp = start(PowerUpActivity.class, intent);
        powerUp.findViewById(R.id.Power_Up_Done).performClick();
        assertFalse(powerUp.isFinishing());
        assertEquals("Your next power-up is not due yet.", ShadowToast.getTextOfLatestToast());
        // The refused Done leaves the count at 1.
        assertEquals(1, prefs.getInt("SAVE_PowerUpCount", -1));
    }

    @Test
    public void powerUpIndexWrapsAndTheCountGrows() {
        // Index 2 wraps to 0 after Done, while the count keeps growing from 7 to 8.
        prefs.edit().putInt("SAVE_PowerUpIndex", 2).putInt("SAVE_PowerUpCount", 7).commit();
        PowerUpActivity powerUp = start(PowerUpActivity.class);
        assertEquals("Smile at yourself in the mirror.", text(powerUp, R.id.Content));
        powerUp.findViewById(R.id.Power_Up_Done).performClick();
        assertEquals(0, prefs.getInt("SAVE_PowerUpIndex", -1));
        assertEquals(8, prefs.getInt("SAVE_PowerUpCount", -1));
    }

    @Test
    public void affirmationCountsAtMostOncePerRetryDelay() {
        // Choice 1 selects the text checked below.
        prefs.edit().putInt("SAVE_AffirmationChoosen", 1).commit();
        Intent intent = fromQuestPage(R.id.Quest_Affirmation, AffirmationActivity.class);
        AffirmationActivity affirmation = start(AffirmationActivity.class, intent);
        assertEquals("Every day your body grows.", text(affirmation, R.id.Content));
        affirmation.findViewById(R.id.Affirmation_Done).performClick();
        assertTrue(affirmation.isFinishing());
        assertEquals(1, prefs.getInt("SAVE_AffirmationCount", -1));
        // Reopening the same intent at once falls within the delay, so the second Done is refused.
        affirmation = start(AffirmationActivity.class, intent);
        affirmation.findViewById(R.id.Affirmation_Done).performClick();
        assertFalse(affirmation.isFinishing());
        assertEquals("Your next affirmation is not due yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.getInt("SAVE_AffirmationCount", -1));
    }

    @Test
    public void aChoiceIsSavedOnlyOnOk() {
        AffirmationActivity affirmation = start(AffirmationActivity.class,
                fromQuestPage(R.id.Quest_Affirmation, AffirmationActivity.class));
        // The button is found by its visible text, as a user would find it.
        click(affirmation, "Choose");
        AffirmationChooseActivity chooser = start(AffirmationChooseActivity.class, next(AffirmationChooseActivity.class));
        assertEquals("I am thankful for your body.", text(chooser, R.id.Affirmation_Choise2));
        chooser.findViewById(R.id.Affirmation_Choise2).performClick();
        // Tapping a choice only selects it; nothing is stored yet.
        assertFalse(prefs.contains("SAVE_AffirmationChoosen"));
        click(chooser, "OK");
        assertEquals(2, prefs.getInt("SAVE_AffirmationChoosen", -1));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theCustomTextIsNeededBeforeItCanBeSaved() {
        AffirmationChooseActivity chooser = start(AffirmationChooseActivity.class);
        // Choice 3 opens a dialog for a custom text, and idle lets the posted dialog show.
        chooser.findViewById(R.id.Affirmation_Choise3).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK while the custom text is still empty is refused with a toast, and the chooser stays
        // open.
        click(chooser, "OK");
        assertEquals("Enter your own affirmation first.", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        ((EditText) dialog.findViewById(R.id.UserText)).setText(" I can. ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("I can.", text(chooser, R.id.Affirmation_Choise3));
        click(chooser, "OK");
        assertTrue(chooser.isFinishing());
        // The saved custom text becomes the affirmation shown.
        assertEquals("I can.", text(start(AffirmationActivity.class), R.id.Content));
    }
}
