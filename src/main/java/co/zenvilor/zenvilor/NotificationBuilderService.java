package co.zenvilor.zenvilor;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import java.util.Calendar;

public class NotificationBuilderService extends IntentService {

    public NotificationBuilderService() {
        super("NotificationBuilderService");
    }

    /**
     * Shows the reminder notification and schedules the next one.
    */
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_content))
                .setColor(getResources().getColor(R.color.notificationBackground_L))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setContentIntent(PendingIntent.getActivity(
                this, 0,
                new Intent(this, LauncherActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT));
        // Clicking the notification removes it.
        builder.setAutoCancel(true);
        builder.setLights(getResources().getColor(R.color.orange), 1000, 500); // ARGB, milliseconds on, milliseconds off
        builder.setOnlyAlertOnce(true);
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("PREF_Notification_Sound", false)) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reuses the same id, so a new reminder replaces the earlier one instead of stacking up.
        notifyMgr.notify(QuestConstants.NOTIFICATION_ID, builder.build());

        // set a new alarm for the next reminder
        scheduleReminders(this);
    }


    /**
     * Cancels the reminder alarm and, if reminders are enabled, schedules it again
     * within the configured start and end times.
     */
    public static void scheduleReminders(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Boolean notificationEnabled = prefs.getBoolean("PREF_Notification", true);
        // Get the AlarmManager Service
        Intent alarmIntent = new Intent(context, NotificationBuilderService.class);
        alarmIntent.setAction("co.zenvilor.zenvilor.action.notification.reminder");
        // Same request code, intent and action as every other call, so this PendingIntent matches
        // the earlier one and cancel() removes the previous alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                0, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        // cancel and reschedule this reminder if it is enabled, otherwise do not reschedule
        alarmManager.cancel(pendingIntent);
        if (notificationEnabled) {
            long notificationStart = prefs.getLong("PREF_Notification_Start", 0L);
            long notificationEnd = prefs.getLong("PREF_Notification_End", 0L);
            // The preference is stored as a string of minutes; "60" becomes 60*60*1000 = 3,600,000
            // ms. A non-numeric value makes parseInt throw.
            Integer notificationInterval =
                    60*1000*Integer.parseInt(prefs.getString(
                            "PREF_Notification_Interval",
                            "60"));

            // atm time
            Calendar atm = Calendar.getInstance();
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.setTimeInMillis(System.currentTimeMillis() + notificationInterval);
            // parsing the time value to Calendar object of today
            // - because the start and end time has meaning only as time on the current day
            Calendar start = Calendar.getInstance();
            Time t = new Time();
            // Only the hour and minute of the saved instant are used; they are moved onto today's
            // date, so the date part of the stored value is ignored.
            t.set(notificationStart);
            start.set(Calendar.HOUR_OF_DAY, t.hour);
            start.set(Calendar.MINUTE, t.minute);
            Calendar end = Calendar.getInstance();
            t.set(notificationEnd);
            end.set(Calendar.HOUR_OF_DAY, t.hour);
            end.set(Calendar.MINUTE, t.minute);
            // if today's start time is in the future, start then,
            // otherwise only offset, if the calculated time is not over the end
            if (atm.before(start)) {
                // setRepeating keeps firing after the end time; each shown notification calls
                // scheduleReminders again, which cancels the alarm and puts it back inside the
                // window.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                        notificationInterval, pendingIntent);
            } else if (alarmTime.before(end)) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(),
                        notificationInterval, pendingIntent);
            } else {
                // there is no use, just set the alarm for tomorrow
                start.add(Calendar.DAY_OF_MONTH, 1);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(),
                        notificationInterval, pendingIntent);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can be handed a null intent when it is restarted, so that case is skipped.
        if (intent != null) {
            final String action = intent.getAction();
            if ("co.zenvilor.zenvilor.action.notification.reminder".equals(action)) {
                showNotification();
            }
        }
    }
}
