/*
 * Screen for a quest's challenge, which can only be completed on a day other than the one the
 * current challenge started. The start is stored in ZenvilorPrefs as a day of the year. onResume
 * compares it with today to set state. onDoneClick then either restarts the cycle, clearing the
 * power-up and affirmation counters and returning RESULT_OK, or shows a toast explaining why done
 * is blocked.
 */
package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChallengeActivity extends MenuActivity {

    /**
     * ENABLED allows completion; the NE_ values name why it is not allowed and choose the toast
     * text in onDoneClick.
     */
    public enum ChallengeState {
        ENABLED, NE_TIME, NE_POWER_UP, NE_AFFIRMATION
    }

    private SharedPreferences prefs;
    /**
     * Both hold a day of the year from Calendar, not a timestamp.
     */
    private long today, challengeStart;

    // Reset the power-up and affirmation counters for the new challenge
    private void resetProgress(){
        // today must already be set by onResume, since it becomes the new start day.
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt("SAVE_PowerUpCount", 0);
        edit.putInt("SAVE_AffirmationCount", 0);

        // Set challenge start date
        edit.putLong("SAVE_ChallengeTime", today);
        edit.apply();
    }

    /**
     * Recomputed in every onResume, before a click can happen.
     */
    private ChallengeState state = ChallengeState.ENABLED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge);

        prefs = this.getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        // -1 marks that no challenge start has been saved.
        challengeStart = prefs.getLong("SAVE_ChallengeTime", -1);


        Intent intent = getIntent();
        String questName = intent.getStringExtra("ZENVILOR_QUEST_NAME");
        String challengeText = intent.getStringExtra("ZENVILOR_CHALLENGE_TEXT");

        ((TextView) findViewById(R.id.Quest_Name)).setText(questName);
        ((TextView) findViewById(R.id.Content)).setText(Html.fromHtml(challengeText));
    }

    public void onDoneClick(View view){
        int challengeMsgId = R.string.challenge_time;
        if (state == ChallengeState.ENABLED) {
            resetProgress();
            setResult(RESULT_OK);
            finish();
        }
        else {
            switch (state){
                case NE_AFFIRMATION:
                    challengeMsgId = R.string.challenge_min_affirmation;
                    break;
                case NE_POWER_UP:
                    challengeMsgId = R.string.challenge_min_powerups;
                    break;
                // NE_TIME and any other state keep the default time message.
                default:
                    break;
            }
            Toast.makeText(this, challengeMsgId, Toast.LENGTH_LONG).show();
        }
    }

    public void onOKClick(View view){
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();

        Calendar c = GregorianCalendar.getInstance();
        today = c.get(Calendar.DAY_OF_YEAR);

        // First visit: today becomes the start and the counters are cleared, so the challenge
        // cannot be completed until the day changes.
        if(challengeStart == -1){
            challengeStart = today; // no challenge start saved yet
            resetProgress();
        }

        // Enabled once the day changes, e.g. start 40 and today 41 but not today 40; also when the
        // stored value exceeds 366, which no day of the year reaches, or when QuestConstants.DEBUG
        // is set.
        if ((today != challengeStart || challengeStart > 366) || QuestConstants.DEBUG ) {
            state = ChallengeState.ENABLED;
            // Load the ad shown after challenge completion
            QuestManager.getInstance(this).loadAd(getResources().getString(R.string.adID_afterChallengeCompletion));
        }
        else {
            state = ChallengeState.NE_TIME;
        }
        Button doneButton = (Button) findViewById(R.id.Challenge_Done);

        if(state == ChallengeState.ENABLED) {
            doneButton.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            doneButton.setTextColor(getResources().getColor(R.color.grey));
        }
    }
}
