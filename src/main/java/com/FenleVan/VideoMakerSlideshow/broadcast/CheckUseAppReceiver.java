/*
 * Runs the same idle check as the boot receiver whenever its broadcast arrives, showing a reminder
 * when the app has gone unopened for at least two full days.
 */
package com.FenleVan.VideoMakerSlideshow.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import lansatix.util.PreferenceUtils;

import java.util.Date;

public class CheckUseAppReceiver extends BroadcastReceiver {

    // ---------- Variable ----------
    private Context context;

    // ---------- Override ----------

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because showReminderIfIdle needs it to build the notification.
        this.context = context;
        reset();
        long timeCurrent = System.currentTimeMillis();
        // With no stored open time the default is now, so days comes out 0 and nothing is shown.
        long timeLast = PreferenceUtils.getLong("LAST_OPEN_APP", timeCurrent);
        Date dateLast = new Date(timeLast);
        Date dateCurrent = new Date(timeCurrent);
        showReminderIfIdle(dateLast, dateCurrent);
    }

    // ---------- Private ----------

    private void showReminderIfIdle(Date date1, Date date2) {
        int days = (int) ((date2.getTime() - date1.getTime()) / getOneDayMillis());
        Log.d("APP1", "NOTIFICATION DAYS: " + days);
        if (days >= 2) {
            NotificationHelper.create(context).show();
        }
    }

    private void reset() {
    }

    private long getOneDayMillis() {
        return 24 * 60 * 60 * 1000;
    }
}
