/*
 * On boot, shows a reminder notification if the app was last opened two or more whole days ago,
 * then schedules the recurring usage check.
 */
package com.FenleVan.VideoMakerSlideshow.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lansatix.util.PreferenceUtils;

import com.FenleVan.VideoMakerSlideshow.util.AlarmScheduler;

import java.util.Date;

public class BootCompletedReceived extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null &&
                intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            checkInactivity(context);
            // Re-arms the check every 12 hours (43,200,000 ms) here because scheduled alarms do
            // not survive a device restart.
            AlarmScheduler.scheduleUsageCheck(context, 12 * 60 * 60 * 1000L);
        }
    }

    private void checkInactivity(Context context) {
        long timeCurrent = System.currentTimeMillis();
        // With nothing stored the default is now, giving zero days and no reminder.
        long timeLast = PreferenceUtils.getLong("LAST_OPEN_APP", timeCurrent);
        Date dateLast = new Date(timeLast);
        Date dateCurrent = new Date(timeCurrent);
        showReminderIfIdle(context, dateLast, dateCurrent);
    }

    private void showReminderIfIdle(Context context, Date date1, Date date2) {
        // Integer division drops partial days: 47 hours idle gives 1, while 50 hours gives 2 and
        // triggers the notification.
        int days = (int) ((date2.getTime() - date1.getTime()) / getOneDayMillis());
        Log.d("APP1", "NOTIFICATION DAYS: " + days);
        if (days >= 2) {
            NotificationHelper.create(context).show();
        }
    }

    private long getOneDayMillis() {
        return 24 * 60 * 60 * 1000;
    }
}
