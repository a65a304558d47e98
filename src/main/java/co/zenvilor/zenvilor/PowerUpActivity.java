package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class PowerUpActivity extends MenuActivity {
    private SharedPreferences prefs;
    private Integer powerUpIndex;
    private Integer powerUpCount;
    private Long nextPowerUpTime;
    private Boolean isPowerUpReady;
    private Integer powerUpPoolCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_up);
        // read the title from the intent
        Intent powerUpIntent = getIntent();
        TextView questTitle = (TextView) findViewById(R.id.Quest_Name);
        questTitle.setText(powerUpIntent.getStringExtra("ZENVILOR_QUEST_NAME"));
        // load the saved power up state
        prefs = getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        powerUpIndex = prefs.getInt("SAVE_PowerUpIndex", 0);
        powerUpCount = prefs.getInt("SAVE_PowerUpCount", 0);
        // A stored time of 0 means the power up is available at once.
        nextPowerUpTime = prefs.getLong("SAVE_PowerUpTime", 0L);
        // set the power up count to the corresponding textview
        TextView powerUpCountTextView = (TextView) findViewById(R.id.LowerStripe);
        powerUpCountTextView.setText(getString(R.string.counter, powerUpCount));


        Resources resources = getResources();
        powerUpPoolCount = resources.getInteger(R.integer.powerUpPoolItemCount);
        TypedArray powerUpPool = resources.obtainTypedArray(R.array.powerUpPool);
        // The saved index must stay below the pool size. It wraps in onDoneClick, but a smaller
        // pool in a newer resource set would make it go out of range.
        Spanned powerUpText = Html.fromHtml(powerUpPool.getString(powerUpIndex));
        powerUpPool.recycle();

        // show the power up text of the current index
        TextView powerUpTextView = (TextView) findViewById(R.id.Content);
        powerUpTextView.setText(powerUpText);
    }

    /**
     * Advances to the next power up, increases the count of seen power ups
     * and sets the time after which the next power up is available.
     * @param view it is the view that was clicked
     */
    public void onDoneClick(View view) {
        // Set only in onResume, which always runs before any click, so the value is never null
        // here.
        if (isPowerUpReady) {
            powerUpIndex++;
            // Wraps around; with 10 items, index 9 goes back to 0. The count keeps growing without
            // a limit.
            powerUpIndex = powerUpIndex % powerUpPoolCount;
            powerUpCount++;
            Time now = new Time();
            now.setToNow();
            // The next power up unlocks PAUSE_DELAY milliseconds after this click, in wall-clock
            // time.
            Long nextPowerUpTime = now.toMillis(false)+QuestConstants.PAUSE_DELAY;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SAVE_PowerUpIndex", powerUpIndex);
            editor.putInt("SAVE_PowerUpCount", powerUpCount);
            editor.putLong("SAVE_PowerUpTime", nextPowerUpTime);
            editor.apply();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.powerUp_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enables the done button once the waiting time has passed
     * and changes its color accordingly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Button doneButton = (Button) findViewById(R.id.Power_Up_Done);
        Time now = new Time();
        now.setToNow();
        // Checked on every resume, so returning after the delay enables the button without
        // restarting the activity.
        if (now.toMillis(false) >= nextPowerUpTime) {
            isPowerUpReady = true;
            doneButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            isPowerUpReady = false;
            doneButton.setTextColor(getResources().getColor(R.color.grey));
        }
    }
}
