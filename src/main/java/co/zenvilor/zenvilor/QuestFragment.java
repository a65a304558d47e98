/*
 * Shows one quest's page: its name, a badge, a progress overlay image and the buttons that fit its
 * saved state. The fixed texts come from the quest's typed array, chosen by the pager position in
 * ZENVILOR_QUEST_ID. questDay and questState are read from ZenvilorPrefs in onCreateView() and
 * again in onResume(), which then calls refreshView(). Challenge and power-up screens report back
 * through onActivityResult(), where a completed challenge advances questDay, may finish the quest,
 * saves both values and shows a congratulation text. Buttons that change the quest state hand off
 * to QuestActivationTask.
 */
package co.zenvilor.zenvilor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One quest page. Progress is stored in "ZenvilorPrefs" under keys suffixed with the quest number
 * from the resource array, not with questSlot.
 */
public class QuestFragment extends Fragment {
    /**
     * Request codes that tell the two result-returning screens apart in onActivityResult().
     */
    private static final Integer REQUEST_CHALLENGE = 42;
    private static final Integer REQUEST_POWERUP = 43;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences defaultPrefs;
    private View rootView;
    /**
     * Pager position, 0 to QUEST_COUNT - 1. It selects the resource array and is the value passed
     * to QuestActivationTask.
     */
    private Integer questSlot;
    /**
     * Number of days completed. It is also the offset of the next challenge text and part of the
     * overlay file name.
     */
    private Integer questDay;
    private QuestConstants.QuestState questState;
    private Integer maxDays;
    /**
     * Read by the click handlers, refreshView() and onActivityResult() after onCreateView()
     * returns.
     */
    private TypedArray questArray;
    private String questName;
    private String infoText;
    private String affirmation0;
    private String affirmation1;
    private String affirmation2;
    private String description;
    private Integer questLevel;
    /**
     * Item 0 of the quest array, or -1 if that item is missing.
     */
    private int questNumber;
    private String defaultText = "INVALID";
    /**
     * App files directory with a trailing slash, so overlay file names can be appended directly.
     */
    private String filesPath;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_quest, container, false);

        // getItem() in QuestPagerAdapter sets this key for each page it creates.
        questSlot = getArguments().getInt("ZENVILOR_QUEST_ID");
        // Kept open for the life of the fragment and recycled in onDestroy().
        questArray = getResources().obtainTypedArray(QuestConstants.QUEST_ARRAY_RES[questSlot]);
        questNumber = questArray.getInteger(QuestConstants.KEY_QUEST_NUMBER, -1);
        questLevel = questArray.getInteger(QuestConstants.KEY_QUEST_LEVEL, 0);
        questName = questArray.getString(QuestConstants.KEY_TITLE);
        // maxDays is -1 when the item is missing, so the first completed challenge then finishes
        // the quest.
        maxDays = questArray.getInteger(QuestConstants.KEY_TOTAL_DAYS, -1);
        infoText = questArray.getString(QuestConstants.KEY_INFO_TEXT);
        affirmation0 = questArray.getString(QuestConstants.KEY_AFFIRMATION_0);
        affirmation1 = questArray.getString(QuestConstants.KEY_AFFIRMATION_1);
        affirmation2 = questArray.getString(QuestConstants.KEY_AFFIRMATION_2);
        description = questArray.getString(QuestConstants.KEY_DESCRIPTION);
        prefs = getActivity().getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        filesPath = getActivity().getFilesDir().getPath() + "/";
        // Loaded here too: a challenge result can arrive before onResume() when the process was
        // restarted.
        questDay = prefs.getInt("SAVE_QuestDay" + Integer.toString(questNumber), 0);
        // The saved ordinal indexes QuestState.values(), so a stored number outside 0 to 4 would
        // throw here.
        questState = QuestConstants.QuestState.values()[prefs.getInt("SAVE_QuestState" + Integer.toString(questNumber), QuestConstants.QuestState.QUEST_STATE_NEW.ordinal())];

        // For quest 1 the intro text opens each time this view is created, until
        // SAVE_QuestActualActive holds a value other than -1.
        if (questNumber == 1 &&
                prefs.getInt("SAVE_QuestActualActive", -1) == -1) {
            Intent intent = new Intent(getActivity(), TextShowActivity.class);
            intent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", questName);
            intent.putExtra("ZENVILOR_TEXT_SHOW_TEXT", infoText);
            intent.putExtra("ZENVILOR_GRAVITY_LEFT", true);
            getActivity().startActivity(intent);
        }
        rootView.findViewById(R.id.Quest_Challenge).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent challengeIntent = new Intent(getActivity(), ChallengeActivity.class);
                challengeIntent.putExtra("ZENVILOR_QUEST_NAME", questName);
                // questDay is loaded with the view and again in onResume().
                challengeIntent.putExtra("ZENVILOR_CHALLENGE_TEXT", questArray.getString(QuestConstants.KEY_CHALLENGE_OFFSET + questDay));
                startActivityForResult(challengeIntent, REQUEST_CHALLENGE);
            }
        });

        rootView.findViewById(R.id.Quest_PowerUp).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent powerUpIntent = new Intent(getActivity(), PowerUpActivity.class);
                powerUpIntent.putExtra("ZENVILOR_QUEST_NAME", questName);
                startActivityForResult(powerUpIntent, REQUEST_POWERUP);
            }
        });


        rootView.findViewById(R.id.Quest_Affirmation).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent affirmationIntent = new Intent(getActivity(), AffirmationActivity.class);
                affirmationIntent.putExtra("ZENVILOR_QUEST_NAME", questName);
                affirmationIntent.putExtra("ZENVILOR_AFF_0", affirmation0);
                affirmationIntent.putExtra("ZENVILOR_AFF_1", affirmation1);
                affirmationIntent.putExtra("ZENVILOR_AFF_2", affirmation2);
                getActivity().startActivity(affirmationIntent);
            }
        });

        // Activate, Continue and Purchase share this handler and pass restart false. Redo and
        // Start Over use the handler below, which passes true.
        OnClickListener activateListener = new OnClickListener() {
            public void onClick(View v) {
                changeQuestState(false);
            }
        };

        rootView.findViewById(R.id.Quest_Activate).setOnClickListener(activateListener);
        rootView.findViewById(R.id.Quest_Continue).setOnClickListener(activateListener);

        OnClickListener redoListener = new OnClickListener() {
            public void onClick(View v) {
                changeQuestState(true);
            }
        };

        rootView.findViewById(R.id.Quest_Redo).setOnClickListener(redoListener);
        rootView.findViewById(R.id.Quest_StartOver).setOnClickListener(redoListener);
        rootView.findViewById(R.id.Quest_Purchase).setOnClickListener(activateListener);

        rootView.findViewById(R.id.Quest_InfoButton).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TextShowActivity.class);
                intent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", questName);
                intent.putExtra("ZENVILOR_TEXT_SHOW_TEXT", infoText);
                intent.putExtra("ZENVILOR_GRAVITY_LEFT", true);
                getActivity().startActivity(intent);
            }
        });

        return rootView;
    }

    /**
     * Needs questState and questDay, which are set in onCreateView() and onResume(). A
     * NullPointerException from a missing view is swallowed, and the page keeps its old look.
     */
    public void refreshView() {
        try {
            ((TextView) rootView.findViewById(R.id.Quest_Name))
                    .setText(questName);
            ImageView badgeView = (ImageView) rootView.findViewById(R.id.Quest_Badge);
            ImageView transImage = (ImageView) rootView.findViewById(R.id.Quest_Transparent);
            // New and purchased quests show the active badge. Active, paused and finished quests
            // show the finished badge.
            if (questState == QuestConstants.QuestState.QUEST_STATE_NEW ||
                    questState == QuestConstants.QuestState.QUEST_STATE_PURCHASED)
                badgeView.setImageDrawable(questArray.getDrawable(QuestConstants.KEY_ACTIVE_BADGE));
            else
                badgeView.setImageDrawable(questArray.getDrawable(QuestConstants.KEY_FINISHED_BADGE));
            if (questState == QuestConstants.QuestState.QUEST_STATE_ACTIVE ||
                    questState == QuestConstants.QuestState.QUEST_STATE_PAUSED) {
                // The overlay for the current day is read from the files directory, so quest 2 on
                // day 3 loads q2_3.png. decodeFile() returns null when it cannot read the file,
                // which leaves the overlay blank.
                transImage.setImageBitmap(BitmapFactory.decodeFile(
                        filesPath + "q" +
                                Integer.toString(questNumber) + "_" + questDay.toString()
                                + ".png")
                );
                transImage.setVisibility(View.VISIBLE);
            } else {
                // Resource 0 clears the image, so an old overlay does not show after the quest
                // leaves the active or paused state.
                transImage.setImageResource(0);
                transImage.setVisibility(View.INVISIBLE);
            }

            LinearLayout buttonLine = (LinearLayout) rootView.findViewById(R.id.Quest_ButtonLine);
            Button acButton = (Button) rootView.findViewById(R.id.Quest_Activate);
            Button pcButton = (Button) rootView.findViewById(R.id.Quest_Purchase);
            Button rdButton = (Button) rootView.findViewById(R.id.Quest_Redo);
            LinearLayout pausedButtonLine = (LinearLayout) rootView.findViewById(R.id.Quest_PausedButtonLine);
            // Exactly one control set is visible per state: Activate for new and purchased, the
            // main button line for active, the paused line for paused, and Redo for finished. The
            // main line is made INVISIBLE rather than GONE so it keeps its space, and Purchase is
            // hidden in every state.
            switch (questState) {
                case QUEST_STATE_NEW:
                case QUEST_STATE_PURCHASED:
                    buttonLine.setVisibility(View.INVISIBLE);
                    acButton.setVisibility(View.VISIBLE);
                    pcButton.setVisibility(View.GONE);
                    rdButton.setVisibility(View.GONE);
                    pausedButtonLine.setVisibility(View.GONE);
                    break;
                case QUEST_STATE_ACTIVE:
                    buttonLine.setVisibility(View.VISIBLE);
                    acButton.setVisibility(View.GONE);
                    pcButton.setVisibility(View.GONE);
                    rdButton.setVisibility(View.GONE);
                    pausedButtonLine.setVisibility(View.GONE);
                    break;
                case QUEST_STATE_PAUSED:
                    buttonLine.setVisibility(View.INVISIBLE);
                    acButton.setVisibility(View.GONE);
                    pcButton.setVisibility(View.GONE);
                    rdButton.setVisibility(View.GONE);
                    pausedButtonLine.setVisibility(View.VISIBLE);
                    break;
                case QUEST_STATE_FINISHED:
                    buttonLine.setVisibility(View.INVISIBLE);
                    acButton.setVisibility(View.GONE);
                    pcButton.setVisibility(View.GONE);
                    rdButton.setVisibility(View.VISIBLE);
                    pausedButtonLine.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (NullPointerException ignored) {
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHALLENGE && resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK from the challenge screen counts a day, so cancelling leaves
            // questDay unchanged.
            questDay++;
            String congratsText;
            Integer itemCount = getResources().getInteger(R.integer.congratsChallengeTextPoolItemCount);
            Double coeff = Math.random();
            // Math.random() is in [0, 1), so the offset runs from 0 to itemCount - 1; with 5 items
            // and 0.73 it is 3. The item count comes from a separate integer resource and has to
            // match the pool array's length.
            int offset = (int) (coeff * itemCount);
            TypedArray a = getResources().obtainTypedArray(R.array.congratsChallengeTextPool);
            congratsText = a.getString(offset);
            a.recycle();
            // With maxDays 5, finishing the challenge on day 4 makes questDay 5. The quest then
            // finishes, and the finished text replaces the random one.
            if (questDay >= maxDays) {
                questState = QuestConstants.QuestState.QUEST_STATE_FINISHED;
                congratsText = questArray.getString(QuestConstants.KEY_FINISHED_TEXT);
            }
            prefsEditor.putInt("SAVE_QuestDay" + Integer.toString(questNumber), questDay);
            prefsEditor.putInt("SAVE_QuestState" + Integer.toString(questNumber), questState.ordinal());
            // commit() stores both values before the text screen starts, and onResume() reads them
            // back when this page returns.
            prefsEditor.commit();

            Intent intent = new Intent(getActivity(), TextShowActivity.class);
            intent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", questName);
            intent.putExtra("ZENVILOR_TEXT_SHOW_TEXT", congratsText);
            intent.putExtra("ZENVILOR_SOUND", defaultPrefs.getBoolean("PREF_Sound", true));
            intent.putExtra("ZENVILOR_SOUND_NAME", R.raw.challenge);
            // Only the challenge message asks TextShowActivity for an ad; the power-up message
            // below does not.
            intent.putExtra("ZENVILOR_SHOW_AD", true);
            getActivity().startActivity(intent);
        }
        // A power-up only shows a random text from its own pool. No progress is changed or saved.
        if (requestCode == REQUEST_POWERUP && resultCode == Activity.RESULT_OK) {
            String congratsText;
            Integer itemCount = getResources().getInteger(R.integer.congratsPowerUpTextPoolItemCount);
            Double coeff = Math.random();
            int offset = (int) (coeff * itemCount);
            TypedArray a = getResources().obtainTypedArray(R.array.congratsPowerUpTextPool);
            congratsText = a.getString(offset);
            a.recycle();

            Intent intent = new Intent(getActivity(), TextShowActivity.class);
            intent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", questName);
            intent.putExtra("ZENVILOR_TEXT_SHOW_TEXT", congratsText);
            intent.putExtra("ZENVILOR_SOUND", defaultPrefs.getBoolean("PREF_Sound", true));
            intent.putExtra("ZENVILOR_SOUND_NAME", R.raw.powerup);
            getActivity().startActivity(intent);
        }
        // super is called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the state change on a background task for this page's questSlot.
     */
    public void changeQuestState(Boolean doRestart) {
        // Nothing on this page changes here. questState and the views update only when the next
        // onResume() reads the saved values.
        new QuestActivationTask(questSlot, doRestart, getActivity()).execute();
    }

    @Override
    public void onResume() {
        // Reloaded on every resume so that values saved while this page was away show up.
        // refreshView() then redraws from them.
        questDay = prefs.getInt("SAVE_QuestDay" + Integer.toString(questNumber), 0);
        Integer statePos = prefs.getInt("SAVE_QuestState" + Integer.toString(questNumber), QuestConstants.QuestState.QUEST_STATE_NEW.ordinal());
        questState = QuestConstants.QuestState.values()[statePos];
        refreshView();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The typed array must not be read after this point, and the click handlers and
        // refreshView() all depend on it.
        questArray.recycle();
        super.onDestroy();
    }
}
