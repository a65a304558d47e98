/*
 * Checks that reminder bounds are kept in order, that the reminder alarm falls inside the
 * start–end window and repeats at the chosen interval, and that the alarm, boot and preference
 * paths each set it. Before each test the default zone is moved so local time is in the noon hour,
 * which puts the fixed hours used below before, inside or after a known window. Most reads use
 * getNextScheduledAlarm(), which also removes the alarm, so each later read sees only an alarm set
 * after it.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

public class SettingsReminderTest extends AppTestBase {
    /**
     * Captured when JUnit builds the test instance, before noonHere() runs, so it holds the zone
     * in force before the shift.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void noonHere() {
        // The window is read in local time: here it is always about noon, whenever the tests run.
        int offset = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Etc/GMT zones are named with the sign reversed, so Etc/GMT-3 is three hours ahead of
        // UTC: at 09:xx UTC the offset is 3 and local time becomes 12:xx; at 20:xx UTC it is -8,
        // the zone is Etc/GMT+8 and local time is again 12:xx.
        TimeZone.setDefault(TimeZone.getTimeZone(offset >= 0 ? "Etc/GMT-" + offset : "Etc/GMT+" + -offset));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Today at the hour, as TimePreference stores it. */
    private long at(Integer hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private Calendar reminderFor(Integer start, Integer end) {
        settings.edit().putLong("PREF_Notification_Start", at(start)).putLong("PREF_Notification_End", at(end)).commit();
        NotificationBuilderService.scheduleReminders(app);
        Calendar time = Calendar.getInstance();
        // Consumes the alarm just set, so the next call of this helper reads its own alarm rather
        // than an earlier one.
        time.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        return time;
    }

    @Test
    public void settingsSetBackAnEndBeforeTheStartAndAStartAfterTheEnd() {
        SettingsActivity screen = start(SettingsActivity.class);
        assertTrue(screen.findPreference("PREF_Notification_Start") instanceof TimePreference);
        settings.edit().putLong("PREF_Notification_Start", at(14)).commit();
        // An end of 10:00 after a start of 14:00 is expected to be set back to 14:00 with a toast;
        // a later start of 16:00, past that end, is likewise kept at 14:00.
        settings.edit().putLong("PREF_Notification_End", at(10)).commit();
        assertEquals(at(14), settings.getLong("PREF_Notification_End", 0));
        assertEquals("The end of the reminders cannot lie before their start.", ShadowToast.getTextOfLatestToast());
        settings.edit().putLong("PREF_Notification_Start", at(16)).commit();
        assertEquals(at(14), settings.getLong("PREF_Notification_Start", 0));
        // every change schedules the reminder again, at the interval chosen
        ((ListPreference) screen.findPreference("PREF_Notification_Interval")).setValue("120");
        assertEquals("2 hours", screen.findPreference("PREF_Notification_Interval").getSummary());
        // 120 minutes is 2 × 60 × 60 × 1000 = 7,200,000 ms as the repeating interval.
        assertEquals(2 * 60 * 60 * 1000, alarms.getNextScheduledAlarm().interval);
    }

    @Test
    public void theAlarmShowsTheReminderAndSetsTheNext() {
        NotificationBuilderService.scheduleReminders(app);
        // Reading the alarm also consumes it, so the non-null check at the end proves that
        // handling this intent set a new alarm.
        Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(NotificationBuilderService.class, alarm).create().get().onHandleIntent(alarm);
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(QuestConstants.NOTIFICATION_ID);
        assertEquals("Time for your quest.", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, reminder.icon);
        assertTrue(alarms.getNextScheduledAlarm() != null);
    }

    @Test
    public void theReminderIsSetInsideTheStartEndWindow() {
        Calendar today = Calendar.getInstance();
        Calendar beforeStart = reminderFor(14, 20);
        assertEquals(14, beforeStart.get(Calendar.HOUR_OF_DAY));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), beforeStart.get(Calendar.DAY_OF_YEAR));
        // Local time is 12:xx, inside 9–20, so the reminder is due one hour from now; a minute of
        // slack covers the time between scheduling and this read.
        long inside = reminderFor(9, 20).getTimeInMillis() - System.currentTimeMillis();
        assertTrue(Math.abs(inside - 60 * 60 * 1000) < 60 * 1000);
        // The 9–11 window has ended by noon, so the alarm moves to 09:00 tomorrow; comparing
        // against a calendar advanced one day also holds across a year's end.
        Calendar afterEnd = reminderFor(9, 11);
        today.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(9, afterEnd.get(Calendar.HOUR_OF_DAY));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), afterEnd.get(Calendar.DAY_OF_YEAR));
        // reminders off: nothing is set
        settings.edit().putBoolean("PREF_Notification", false).commit();
        NotificationBuilderService.scheduleReminders(app);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootSetsTheReminderAgainOnlyWhenRemindersAreOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms.peekNextScheduledAlarm());
        settings.edit().putBoolean("PREF_Notification", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        long delay = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // The boot path is expected to set the reminder at most 30 s ahead; the 5 s lower margin
        // absorbs time spent handling the broadcast and idling.
        assertTrue(delay > 25 * 1000 && delay <= 30 * 1000);
    }
}
