/*
 * Tests the usage-reminder receivers by calling onReceive directly. Before each call,
 * LAST_OPEN_APP is written as the current time minus some hours. Results are read from the
 * notification and alarm manager shadows. 49 idle hours give a reminder and 47 give none, so the
 * threshold lies at two days, 48 hours. A boot broadcast also arms a repeating check every 12
 * hours. Another broadcast does neither.
 */
package com.FenleVan.VideoMakerSlideshow.broadcast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.FenleVan.VideoMakerSlideshow.ui.activity.LoadingActivity;

import lansatix.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Usage reminders: two whole idle days since LAST_OPEN_APP post a notification that opens the splash. */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiversTest {

    /**
     * One hour is 3,600,000 ms. The L suffix makes the product a long, so 72 hours does not
     * overflow int arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private Context context;
    private NotificationManager notifications;

    @Before public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Preferences are bound to the application before any LAST_OPEN_APP value is written.
        PreferenceUtils.init(context);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void lastOpenedHoursAgo(long hours) {
        // For example, 49 hours is stored as 176,400,000 ms before now.
        PreferenceUtils.putLong("LAST_OPEN_APP", System.currentTimeMillis() - hours * HOUR);
    }

    @Test public void alarmAfterTwoIdleDaysPostsReminderOpeningSplash() {
        // 49 hours is one hour past the two days of 48 hours, so the check must fire.
        lastOpenedHoursAgo(49);
        new CheckUseAppReceiver().onReceive(context, new Intent(context, CheckUseAppReceiver.class));

        Notification reminder = shadowOf(notifications).getNotification(0);
        assertNotNull(reminder);
        // The notification's content PendingIntent is unwrapped to the Intent it holds, which
        // shows that a tap opens LoadingActivity.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test public void noReminderBeforeTwoWholeDays() {
        // 47 hours is one hour short of 48, so no notification may be posted.
        lastOpenedHoursAgo(47);
        new CheckUseAppReceiver().onReceive(context, new Intent(context, CheckUseAppReceiver.class));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test public void bootRemindsWhenIdleAndArmsTheTwelveHourCheck() {
        lastOpenedHoursAgo(72);
        new BootCompletedReceived().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNotNull(shadowOf(notifications).getNotification(0));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // 12 hours is 43,200,000 ms, the expected repeat interval.
        assertEquals(12 * HOUR, alarm.getIntervalMs());
        // The alarm fires CheckUseAppReceiver, so each 12-hour tick runs the same idle check
        // tested above.
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CheckUseAppReceiver.class.getName(), fires.getComponent().getClassName());
    }

    @Test public void otherBroadcastsNeitherRemindNorArm() {
        lastOpenedHoursAgo(72);
        // The receiver gets ACTION_TIME_CHANGED despite 72 idle hours, so it must act only on
        // ACTION_BOOT_COMPLETED.
        new BootCompletedReceived().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));

        assertEquals(0, shadowOf(notifications).size());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
