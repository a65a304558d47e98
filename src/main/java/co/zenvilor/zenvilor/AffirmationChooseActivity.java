/*
 * Lets the user pick one of three given affirmations for a quest or write their own, then saves
 * the choice. chosenIndex holds 0 to 2 for the given texts or 3 for the custom one, and
 * updateChoiceViews redraws the highlight from it after each change. Picking 3 opens
 * AffirmationDialogFragment, which reads the current text through getAffirmation and returns the
 * edited text through saveAffirmation. Nothing is written to ZenvilorPrefs until onOkClick, so
 * leaving any other way discards the selection.
 */
package co.zenvilor.zenvilor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AffirmationChooseActivity extends MenuActivity implements AffirmationDialogFragment.AffirmationListener {

    private SharedPreferences prefs;
    private Integer chosenIndex;
    private String userText;
    private String questName, affirmation0, affirmation1, affirmation2;

    /**
     * Resets all four backgrounds and highlights only the chosen one, so it can run after any
     * change without tracking the previous choice.
     */
    private void updateChoiceViews() {
        // Get all views
        TextView Choice0 = (TextView) findViewById(R.id.Affirmation_Choise0);
        TextView Choice1 = (TextView) findViewById(R.id.Affirmation_Choise1);
        TextView Choice2 = (TextView) findViewById(R.id.Affirmation_Choise2);
        TextView Choice3 = (TextView) findViewById(R.id.Affirmation_Choise3);

        // Un-highlight them all
        Choice0.setBackgroundColor(getResources().getColor(R.color.lightYellow));
        Choice1.setBackgroundColor(getResources().getColor(R.color.lightYellow));
        Choice2.setBackgroundColor(getResources().getColor(R.color.lightYellow));
        Choice3.setBackgroundColor(getResources().getColor(R.color.lightYellow));

        // Re-highlight the chosen one
        switch(chosenIndex){
            case 0:
                Choice0.setBackgroundColor(getResources().getColor(R.color.higlightYellow));
                break;
            case 1:
                Choice1.setBackgroundColor(getResources().getColor(R.color.higlightYellow));
                break;
            case 2:
                Choice2.setBackgroundColor(getResources().getColor(R.color.higlightYellow));
                break;
            case 3:
                Choice3.setBackgroundColor(getResources().getColor(R.color.higlightYellow));
                break;
            default:
                // An unexpected index is shown as an error text in the first choice instead of a
                // highlight.
                Choice0.setText(R.string.unknown_error);
                break;
        }

        // Default text for the user affirmation
        Choice3.setText(userText.equals("") ? getResources().getString(R.string.customAffirmation) : userText);
    }

    @Override
    public void saveAffirmation(String result) {
        this.userText = result.trim();
        updateChoiceViews();
    }

    @Override
    public String getAffirmation() {
        return userText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affirmation_choose);

        Intent affirm = getIntent();

        questName = affirm.getStringExtra("ZENVILOR_QUEST_NAME");
        affirmation0 = affirm.getStringExtra("ZENVILOR_AFF_0");
        affirmation1 = affirm.getStringExtra("ZENVILOR_AFF_1");
        affirmation2 = affirm.getStringExtra("ZENVILOR_AFF_2");

        ((TextView) findViewById(R.id.Quest_Name)).setText(questName);

        //Get prefences
        prefs = this.getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        chosenIndex = prefs.getInt("SAVE_AffirmationChoosen", 0);
        // Defaults to empty, which updateChoiceViews and onOkClick treat as no custom text yet.
        userText = prefs.getString("SAVE_AffirmationUserText", "");

        // Set affirmations
        ((TextView)findViewById(R.id.Affirmation_Choise0)).setText(affirmation0);
        ((TextView)findViewById(R.id.Affirmation_Choise1)).setText(affirmation1);
        ((TextView)findViewById(R.id.Affirmation_Choise2)).setText(affirmation2);
    }

    /**
     * Each choice view carries its index as a string tag, e.g. tag "2" selects the third
     * affirmation. The highlight is redrawn at once, before the dialog for index 3 returns any
     * text.
     */
    public void onItemClick(View view){
        chosenIndex = Integer.parseInt((String)view.getTag());

        if(chosenIndex == 3){
            AffirmationDialogFragment affirmDialog = new AffirmationDialogFragment();
            affirmDialog.show(getSupportFragmentManager(), "AffirmationCustom");
        }

        updateChoiceViews();
    }

    public void onOkClick(View view){
        // the custom affirmation can only be saved once the user has entered a text
        if(chosenIndex == 3 && userText.equals("")){
            Toast.makeText(this, R.string.promptForCustomAffirmation, Toast.LENGTH_SHORT).show();
        }
        else {
            // The index and text are saved together, so an earlier custom text is kept even when a
            // given affirmation is chosen.
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("SAVE_AffirmationChoosen", chosenIndex);
            editor.putString("SAVE_AffirmationUserText", userText);

            editor.apply();
            finish();
        }
    }

    @Override
    protected void onResume(){
        // Runs after onCreate has loaded the stored choice, so the first drawing reflects it.
        super.onResume();
        // Refresh the highlighted choice
        updateChoiceViews();
    }
}
