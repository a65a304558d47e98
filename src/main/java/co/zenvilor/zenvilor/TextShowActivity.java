/*
 * Shows a title and an HTML text passed in the launching intent. Intent extras can play a sound,
 * hide the options menu, left align the text and ask for an ad when OK is pressed. The sound
 * player made in onCreate is released in onDestroy.
 */
package co.zenvilor.zenvilor;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;

public class TextShowActivity extends MenuActivity {
    private boolean showOptionsMenu = true;
    private boolean showAd = false;
    private MediaPlayer mediaPlayer = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_show);
        Intent textIntent = getIntent();
        // insert title
        TextView titleTextView = (TextView) findViewById(R.id.Quest_Name);
        titleTextView.setText(textIntent.getStringExtra("ZENVILOR_TEXT_SHOW_TITLE"));
        // insert content
        TextView textView = (TextView) findViewById(R.id.Content);
        textView.setText(Html.fromHtml(textIntent.getStringExtra("ZENVILOR_TEXT_SHOW_TEXT")));
        // play a sound if indicated
        Boolean sound = textIntent.getBooleanExtra("ZENVILOR_SOUND", false);
        if (sound) {
            // The player is kept in a field so onDestroy can release it; it stays null when no
            // sound is requested.
            mediaPlayer = MediaPlayer.create(this, textIntent.getIntExtra("ZENVILOR_SOUND_NAME", -1));
            mediaPlayer.start();
        }
        // hide the options menu?
        showOptionsMenu = !textIntent.getBooleanExtra("ZENVILOR_DONT_SHOW_OPTIONS_MENU", false);
        // change gravity?
        if (textIntent.getBooleanExtra("ZENVILOR_GRAVITY_LEFT", false)) {
            ((TextView)findViewById(R.id.Content)).setGravity(Gravity.LEFT);
        }
        // Read here but used only in onOKClick.
        showAd = textIntent.getBooleanExtra("ZENVILOR_SHOW_AD", false);
	}

    /**
     * Shows the options menu of the base activity, unless the intent asked to hide it
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Skipping the base call leaves the menu without the base activity's items.
        if (showOptionsMenu) {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The null check covers screens opened without a sound.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    public void onOKClick(View view) {
        // When an ad is shown, the screen closes only after the ad closes; otherwise it closes at
        // once.
        if (showAd) {
            Boolean adShown = QuestManager
                    .getInstance(this)
                    .showAd(new AdListener(){
                        @Override
                        public void onAdClosed() {
                            finish();
                        }
                    });
            if (!adShown) {
                finish();
            }
        } else {
            finish();
        }
    }
}
