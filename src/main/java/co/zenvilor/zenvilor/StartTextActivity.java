/*
 * Shows a start text from a pool that moves on once a day, then opens the main screen after an
 * optional ad. A saved index and expiry time in private preferences pick the text. Index 0 is an
 * intro shown once, left aligned and without the prefix. After it, indices 1 to pool count minus
 * one cycle, advancing at most once per day at local midnight.
 */
package co.zenvilor.zenvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

public class StartTextActivity extends Activity {

    /**
     * Finishing first keeps this screen out of the back stack under the main screen.
     */
    private void goToMain() {
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_text);

        // show an ad, if possible, before going to the main screen
        final Button startTextButton = (Button) findViewById(R.id.StartTextButton);
        startTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showAd reports false, nothing here waits for onAdClosed, so the main screen
                // is opened right away below.
                Boolean adShown = QuestManager
                        .getInstance(getApplicationContext())
                        .showAd(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                goToMain();
                            }
                        });
                if (!adShown) {
                    goToMain();
                }
            }
        });

        // just show a different StartText
        Resources resources = getResources();
        Integer startTextPoolItemCount = resources.getInteger(R.integer.startTextPoolItemCount);
        SharedPreferences prefs = getSharedPreferences("ZenvilorPrefs",
                Context.MODE_PRIVATE);
        Integer startTextCurrentIndex = prefs.getInt("SAVE_StartTextCurrentIndex", 0);
        // sanitize value
        if (startTextCurrentIndex >= startTextPoolItemCount) {
            startTextCurrentIndex = 1;
        }
        Calendar savedTextTime = Calendar.getInstance();
        savedTextTime.setTimeInMillis(prefs.getLong("SAVE_StartTextTime", 0L));
        Calendar atm = Calendar.getInstance();
        // With no saved time, the default 0 lies in the past, so a first launch always takes this
        // branch.
        if (atm.after(savedTextTime)) {
            // the saved time has passed, move on to the next text
            if (startTextCurrentIndex != 0) {
                startTextCurrentIndex++;
            }
            if  (startTextCurrentIndex >= startTextPoolItemCount) {
                startTextCurrentIndex=1;
            }
            // set the time to tomorrow
            atm.set(Calendar.HOUR_OF_DAY, 0);
            atm.set(Calendar.MINUTE, 0);
            atm.set(Calendar.SECOND, 0);
            atm.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            // keep the current text and its time
            atm = savedTextTime;
        }

        // get the current action text from the string array
        TypedArray startTextPool = resources.obtainTypedArray(R.array.startTextPool);
        // the first text item is shown without the prefix
        Spanned startText;
        if (startTextCurrentIndex == 0) {
            startText = Html.fromHtml(startTextPool.getString(0));
        } else {
            startText = Html.fromHtml(resources.getString(R.string.startTextPRE)
                    +startTextPool.getString(startTextCurrentIndex));
        }
        startTextPool.recycle();
        TextView startTextTextView = (TextView) findViewById(R.id.StartTextTextView);
        startTextTextView.setText(startText);
        if (startTextCurrentIndex == 0) {
            // the first text is left aligned instead of centered
            startTextTextView.setGravity(Gravity.LEFT);
            // Storing 1 after the intro means a later launch on the same day shows text 1 with the
            // prefix.
            startTextCurrentIndex++;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SAVE_StartTextCurrentIndex", startTextCurrentIndex);
        editor.putLong("SAVE_StartTextTime", atm.getTimeInMillis());
        editor.apply();
    }
}
