package co.zenvilor.zenvilor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileOutputStream;

/**
 * Activates a quest in the background: writes its day images and updates the saved quest states
 */
class QuestActivationTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;
    /**
     * A non-zero status is shown to the user in the activation error message.
     */
    private static final Integer ERROR_IMAGE_GENERATION = 1;
    // it loads a quest by the slot from the constants
    private final Integer questSlot;
    // indicates that the quest is restarted
    private final Boolean restartQuest;
    // activating quest -- variables shared by multiple methods
    private String filesPath;
    private TypedArray questArray;
    private Integer questId;
    private String questTitle;
    private Integer rowCount;
    private ProgressDialog progressDialog;

    /**
     * @param questSlot already contains information about, which quest should be loaded
     * @param restartQuest whether the day of the quest is reset
     * @param context    context is the activity or the application,
     *                   from which the AsyncTask was called
     */
    public QuestActivationTask(Integer questSlot, Boolean restartQuest, Context context) {
        super();
        this.context = context;
        this.questSlot = questSlot;
        this.restartQuest = restartQuest;
    }

    /**
     * Prepares and writes all necessary details of the quest images
     * @return with success or failure
     */
    private Boolean writeQuestImages() {
        // create a blank bitmap for coloring
        Bitmap questBitmap = Bitmap.createBitmap(QuestConstants.IMAGE_WIDTH, QuestConstants.IMAGE_HEIGHT,
                Bitmap.Config.ARGB_8888);

        //prepare to read the image
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // load the image without density scaling
        opt.inScaled = false;

        // load the tile image
        Bitmap imageBitmap = BitmapFactory.decodeResource(
                context.getResources(), questArray.getResourceId(QuestConstants.KEY_TILE_IMAGE, 0), opt);

        // iterate the days in reverse, so the image of a day also contains the tiles of the later days
        for (Integer row = rowCount - 1; row >= 0; row--) {
            // add all image inserts for the current Picture
            for (Integer i = 0; i < QuestConstants.HEIGHT_DIVISOR * QuestConstants.WIDTH_DIVISOR; i++) {
                // Tile days are 1-based in the array, while rows are 0-based, so day 3 is drawn on
                // row 2. A missing entry gives -1 and never matches.
                if ((questArray.getInteger(QuestConstants.KEY_FIRST_TILE_DAY + i, -1) - 1 == row)) {
                    // copy the tile into its cell
                    Integer offsetX = QuestConstants.TILE_WIDTH * (i % QuestConstants.WIDTH_DIVISOR);
                    Integer offsetY = QuestConstants.TILE_HEIGHT * (i / QuestConstants.WIDTH_DIVISOR);
                    for (Integer x = 0; x < QuestConstants.TILE_WIDTH; x++) {
                        for (Integer y = 0; y < QuestConstants.TILE_HEIGHT; y++) {
                            questBitmap.setPixel(offsetX + x, offsetY + y,
                                    imageBitmap.getPixel(x, y));
                        }
                    }
                }
            }
            try {
                String filename = "q" + questId.toString() + "_" + row.toString() + ".png";
                // The file is written as q<id>_<row>.png; deleteOldImages relies on the same
                // pattern.
                FileOutputStream outputStream = new FileOutputStream(filesPath + filename);
                questBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the image files of a quest, except the one of the given day
     * @param questId the id of the quest
     * @param questDay the day whose image is kept, or -1 to delete all images
     */
    private void deleteOldImages(Integer questId, Integer questDay) {
        // This covers one index for each grid cell, which is assumed to be at least the number of
        // days in a quest.
        for (int i=0; i<QuestConstants.HEIGHT_DIVISOR*QuestConstants.WIDTH_DIVISOR; i++) {
            // Passing -1 keeps no file, because no index equals -1.
            if (i != questDay) {
                String questFile = "q" +
                        questId.toString() + "_" + Integer.toString(i) + ".png";
                context.deleteFile(questFile);
            }
        }
    }

    /**
     * Activates the quest and saves the states of the quests
     * @return with error code or zero if successful
     */
    @SuppressLint("CommitPrefEdits")
    protected Integer activateQuest(Void... v) {
        // get reference for important variables
        filesPath = context.getFilesDir().getPath() + "/";
        // Runs on the background thread; the TypedArray stays open until showResult recycles it.
        questArray = context.getResources().obtainTypedArray(QuestConstants.QUEST_ARRAY_RES[questSlot]);
        questId = questArray.getInteger(QuestConstants.KEY_QUEST_NUMBER, -1);
        questTitle = questArray.getString(QuestConstants.KEY_TITLE);
        rowCount = questArray.getInteger(QuestConstants.KEY_TOTAL_DAYS, -1);
        SharedPreferences prefs = context
                .getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // check the currently active quest
        Integer currentlyActiveQuest = prefs.getInt("SAVE_QuestActualActive", -1);

        Integer status;
        // if the currently selected number is the active,
        // reset its day and set its state to active
        if (questId.equals(currentlyActiveQuest)) {
            editor.putInt("SAVE_QuestDay"+questId.toString(), 0);
            editor.putInt("SAVE_QuestState"+questId.toString(),
                    QuestConstants.QuestState.QUEST_STATE_ACTIVE.ordinal());
            // this should be sync to update the activity state
            editor.commit();
            status = 0;
        // active quest is different, create the new image files
        } else if (!writeQuestImages()) {
            status = ERROR_IMAGE_GENERATION;
        // there is a new active quest, sync the states of the quests
        } else {
            // delete original image files and pause former active quest if needed
            Integer currentQuestDay = prefs
                    .getInt("SAVE_QuestDay" + currentlyActiveQuest.toString(), 0);
            Integer currentQuestState = prefs
                    .getInt("SAVE_QuestState" + currentlyActiveQuest.toString(),
                            QuestConstants.QuestState.QUEST_STATE_NEW.ordinal());
            QuestConstants.QuestState currentQuestStateEnum = QuestConstants.QuestState.values()[currentQuestState];
            if (currentQuestStateEnum == QuestConstants.QuestState.QUEST_STATE_ACTIVE) {
                currentQuestStateEnum = QuestConstants.QuestState.QUEST_STATE_PAUSED;
                // A paused quest keeps only the image of its current day, for use when it resumes.
                deleteOldImages(currentlyActiveQuest, currentQuestDay);
                editor.putInt("SAVE_QuestState"+currentlyActiveQuest.toString(),
                        currentQuestStateEnum.ordinal());
            } else if (currentQuestStateEnum == QuestConstants.QuestState.QUEST_STATE_FINISHED) {
                // the former quest is finished, delete all of its images
                deleteOldImages(currentlyActiveQuest, -1);
            }
            // actual activation steps
            editor.putInt("SAVE_QuestActualActive", questId);
            // restart quest
            if (restartQuest) {
                editor.putInt("SAVE_QuestDay"+questId.toString(), 0);
            }
            editor.putInt("SAVE_QuestState"+questId.toString(),
                    QuestConstants.QuestState.QUEST_STATE_ACTIVE.ordinal());
            // this should be sync to update the activity state
            editor.commit();
            status = 0;
        }
        return status;
    }

    /**
     * Shows the result or error message in a toast. If it is successful, shows the general
     * quest text in a TextShowActivity, otherwise shows the error number as a parameter in
     * a generic activity error message (R.string.quest_activate_error)
     * @param status integer, can be ZERO for successful, otherwise error code
     */
    protected void showResult(Integer status) {
        // remove the wait dialog
        progressDialog.dismiss();
        if (status == 0) {
            // create a view activity with the long quest description for the user
            Intent questInfoIntent = new Intent(context, TextShowActivity.class);
            questInfoIntent.putExtra("ZENVILOR_TEXT_SHOW_TITLE", questTitle);
            questInfoIntent.putExtra("ZENVILOR_TEXT_SHOW_TEXT",
                    questArray.getString(QuestConstants.KEY_DESCRIPTION));
            // start new activity
            context.startActivity(questInfoIntent);
        } else {
            // status should not be zero
            String message = context.getResources().getString(R.string.quest_activate_error, status);
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, message, duration);
            toast.show();
        }
        // Recycled only here, after onPostExecute has read the description, so it is not recycled
        // on the background thread.
        questArray.recycle();
    }

    /**
     * Activates the preselected quest and shows the long quest description in an activity.
     * In order to keep the UI responsive during this operation, it is wrapped by AsyncTask
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    protected Integer doInBackground(Void... voids) {
        return activateQuest(voids);
    }

    /**
     * Shows any error message, or the quest description.
     * This handler is the right place for progressDialog.dismiss();
     * @param result after processing it is passed to be shown to the user
     */
    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    /**
     * Sets the message and displays the ProgressDialog without a
     * reason to interrupt the operation of activating a quest
     */
    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getText(R.string.quest_activate_wait));
        // Cannot be dismissed, so the user cannot leave while images and states are being written.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }
}
