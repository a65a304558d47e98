/*
 * Opens the quest pager on the page of the saved active quest. Each time the screen resumes, it
 * removes the reminder notification and sets the reminder alarm again.
 */
package co.zenvilor.zenvilor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

public class MainActivity extends MenuActivity {
    private SharedPreferences prefs;
    private ViewPager questPager;
    private QuestPagerAdapter questAdapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = getSharedPreferences("ZenvilorPrefs", Context.MODE_PRIVATE);
        questAdapter = new QuestPagerAdapter(getSupportFragmentManager());
        // Falls back to quest id 1 when no active quest has been saved yet.
        Integer currentQuest = prefs.getInt("SAVE_QuestActualActive", 1);
        Integer currentPage = 0;

        // find the page of the currently active quest
        for (Integer index = 0; index<QuestConstants.QUEST_COUNT; index++) {
            // The loop does not break, so the last matching index wins; with no match the pager
            // stays on page 0.
            if (QuestConstants.QUEST_IDS[index].equals(currentQuest)) {
                currentPage = index;
            }
        }
        questPager = (ViewPager) findViewById(R.id.questCollectionPager);
        questPager.setAdapter(questAdapter);
        questPager.setCurrentItem(currentPage);
	}

	@Override
	protected void onResume() {
        super.onResume();
        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any reminder still on display before the alarm is scheduled again.
        notifyMgr.cancel(QuestConstants.NOTIFICATION_ID);
        // reschedule the reminder notifications
        NotificationBuilderService.scheduleReminders(this);
	}

}
