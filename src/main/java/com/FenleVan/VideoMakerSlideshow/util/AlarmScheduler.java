/*
 * Registers a repeating wake-up alarm that broadcasts to CheckUseAppReceiver, firing first right
 * away and then roughly every ms milliseconds.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.FenleVan.VideoMakerSlideshow.broadcast.CheckUseAppReceiver;

public class AlarmScheduler {

    public static void scheduleUsageCheck(Context context, long ms){
        AlarmManager alarmManager= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation=PendingIntent.getBroadcast(context,0,new Intent(context, CheckUseAppReceiver.class),0);
        if (alarmManager!=null&&operation!=null){
            // Cancelling the matching PendingIntent first means each call replaces the earlier
            // schedule instead of adding a second alarm.
            alarmManager.cancel(operation);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),ms,operation);
        }
    }
}
