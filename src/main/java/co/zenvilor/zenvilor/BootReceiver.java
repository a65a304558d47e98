/*
 * On receiving a broadcast, schedules one reminder about 30 seconds later if the user has
 * notifications turned on. When it fires, the alarm starts NotificationBuilderService with the
 * reminder action through a PendingIntent.
 */
package co.zenvilor.zenvilor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

    /**
     * 30 seconds, i.e. 30,000 ms, after the broadcast arrives.
     */
    private final static Integer reminderDelayMs = 1000 * 30;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Check if notifications are enabled
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the default preferences, not the ZenvilorPrefs file the activities use.
        Boolean wantsNotifications = prefs.getBoolean("PREF_Notification", false);

        if(wantsNotifications){
            Intent notificationIntent = new Intent(context, NotificationBuilderService.class);
            notificationIntent.setAction("co.zenvilor.zenvilor.action.notification.reminder");
            // Built from the same component, action and request code each time, so each broadcast
            // yields a matching PendingIntent that cancel below can find.
            PendingIntent displayIntent = PendingIntent.getService(context, 0, notificationIntent, 0);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Drops any pending reminder for this intent first, so repeated broadcasts leave a
            // single alarm; RTC_WAKEUP wakes the device when it fires.
            alarm.cancel(displayIntent);
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reminderDelayMs, displayIntent);
        }
    }
}
