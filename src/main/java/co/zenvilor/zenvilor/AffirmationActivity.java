/*
 * Screen for a quest's affirmation: it shows the affirmation picked on the chooser screen and
 * records when the user marks it done. The quest name and three affirmation texts arrive as intent
 * extras and are passed on to AffirmationChooseActivity. That screen writes the chosen index and
 * custom text to ZenvilorPrefs, and onResume reads them back, so the text is current after
 * returning. Completing bumps a stored counter and blocks done until QuestConstants.RETRY_DELAY
 * has passed.
 */
package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AffirmationActivity extends MenuActivity {

    private SharedPreferences prefs;
    /**
     * Set in onResume from the stored next-use time; the initial true is only a default.
     */
    private Boolean doneEnabled = true;
    private Integer affirmationCount;
    private Integer chosenIndex;
    /**
     * Earliest time in milliseconds at which done is accepted again; 0 when never stored, so the
     * first visit is enabled.
     */
    private Long affirmationTime;
    private String userText;
    private String questName, affirmation0, affirmation1, affirmation2;

    public void onChooseClick(View view){
        Intent chooseIntent = new Intent(this, AffirmationChooseActivity.class);

        chooseIntent.putExtra("ZENVILOR_QUEST_NAME", questName);
        chooseIntent.putExtra("ZENVILOR_AFF_0", affirmation0);
        chooseIntent.putExtra("ZENVILOR_AFF_1", affirmation1);
        chooseIntent.putExtra("ZENVILOR_AFF_2", affirmation2);

        startActivity(chooseIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_affirmation);

        Intent intent = getIntent();

        questName = intent.getStringExtra("ZENVILOR_QUEST_NAME");
        affirmation0 = intent.getStringExtra("ZENVILOR_AFF_0");
        affirmation1 = intent.getStringExtra("ZENVILOR_AFF_1");
        affirmation2 = intent.getStringExtra("ZENVILOR_AFF_2");

        ((TextView) findViewById(R.id.Quest_Name)).setText(questName);

        // Same preferences file the chooser and ChallengeActivity use.
        prefs = this.getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        affirmationCount = prefs.getInt("SAVE_AffirmationCount", 0);
        affirmationTime = prefs.getLong("SAVE_AffirmationTime", 0);

        ((TextView)findViewById(R.id.LowerStripe)).setText(getString(R.string.counter, affirmationCount));
    }


    public void onDoneClick(View view){
        if (doneEnabled){
            affirmationCount++;

            Time time = new Time();
            time.setToNow();
            // Stores the next allowed time rather than the completion time, so onResume only
            // compares the clock against it.
            Long nextUse = time.toMillis(false) + QuestConstants.RETRY_DELAY;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SAVE_AffirmationCount", affirmationCount);
            editor.putLong("SAVE_AffirmationTime", nextUse);

            editor.apply();
            finish();
        }
        else {
            Toast.makeText(this, R.string.affirmation_time, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        Button done = (Button)findViewById(R.id.Affirmation_Done);

        Time time = new Time();
        time.setToNow();

        // Rechecked on every resume, so the button re-enables once the delay has passed without
        // recreating the screen.
        if(time.toMillis(false) >= affirmationTime) {
            doneEnabled = true;
            done.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            doneEnabled = false;
            done.setTextColor(getResources().getColor(R.color.grey));
        }

        chosenIndex = prefs.getInt("SAVE_AffirmationChoosen", 0);
        userText = prefs.getString("SAVE_AffirmationUserText", getResources().getString(R.string.unknown_error));

        TextView content = (TextView)findViewById(R.id.Content);

        // Indices 0 to 2 show an intent-supplied affirmation and 3 shows the user's own text; any
        // other stored value shows the error string.
        switch(chosenIndex) {
            case 0:
                content.setText(affirmation0);
                break;
            case 1:
                content.setText(affirmation1);
                break;
            case 2:
                content.setText(affirmation2);
                break;
            case 3:
                content.setText(userText);
                break;
            default:
                content.setText(R.string.unknown_error);
                break;
        }
    }
}
