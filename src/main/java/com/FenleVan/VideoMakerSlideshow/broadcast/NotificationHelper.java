/*
 * Builds and posts a reminder notification that opens LoadingActivity. create picks a random title
 * and message once from string arrays; show then makes the PendingIntent, builds the notification,
 * swaps in the lock-screen layout, registers the channel on Android O and later, and posts it.
 * Title, message and contentIntent are shared state read by the builder and both layouts, so show
 * must set contentIntent before building.
 */
package com.FenleVan.VideoMakerSlideshow.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import lansatix.util.DeviceUtils;

import com.FenleVan.VideoMakerSlideshow.ui.activity.LoadingActivity;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.Random;

public class NotificationHelper {

    /**
     * NOTIFY is the layout handed to the builder as content, while LOCK_SCREEN replaces the built
     * notification's content view in show.
     */
    private enum LayoutType {
        NOTIFY, LOCK_SCREEN
    }

    public static NotificationHelper create(Context context) {
        return new NotificationHelper(context);
    }

    private Context context;
    private PendingIntent contentIntent;
    private String title, message;

    private NotificationHelper(Context context) {
        this.context = context;
        // Title and message are fixed here for the helper's life, so the builder text and both
        // layouts show the same pair.
        title = "♥♥ " + randomTitle() + " ♥♥";
        message = randomMessage();
    }

    public void show() {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // nextInt(8999) + 1000 gives codes from 1000 to 9998, so each show usually gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes the existing one when a code repeats.
        int requestCode = randomRequestCode();
        contentIntent = PendingIntent.getActivities(context,
                requestCode, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
        //
        Notification notification = buildNotification().build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // Set after build, so this lock-screen layout replaces the NOTIFY layout the builder
        // installed.
        notification.contentView = buildRemoteViews(LayoutType.LOCK_SCREEN);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches the builder's id, which Android O and later need for the
            // notification to appear; its name and description are drawn at random again,
            // independently of this notification's title and message.
            NotificationChannel channel = createChannel();
            if (channel != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationManager != null) {
            // The fixed id 0 means each new reminder replaces the previous one instead of
            // stacking.
            notificationManager.notify(0, notification);
        }
    }

    private NotificationChannel createChannel() {
        String id = "my_channel_id_01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = randomTitle();
            String description = randomMessage();
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.setVibrationPattern(new long[]{1000, 1000});
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.BLUE);
            return mChannel;
        }
        return null;
    }

    private NotificationCompat.Builder buildNotification() {
        String id = "my_channel_id_01";
        // Priority 0 is the default priority; the builder reads contentIntent, so show must have
        // set it already.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, id)
                        .setSmallIcon(R.drawable.ic_icon_notify_s)
                        .setContentTitle((CharSequence) title)
                        .setContentText(message)
                        .setTicker(message)
                        .setColor(Color.parseColor("#EB6B56"))
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setPriority(0)
                        .setContentIntent(contentIntent);
        // Public visibility from API 21 lets the full text show on a locked device.
        if (DeviceUtils.getSdkVersion() >= 21) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        // From API 16 the custom NOTIFY layout supplies the content; older devices fall back to a
        // big-text style with the same title and message.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.d("APP1", "JELLY_BEAN");
            builder = builder.setContent(buildRemoteViews(LayoutType.NOTIFY));
        } else {
            Log.d("APP1", "VERSION: " + Build.VERSION.SDK_INT);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);
        }
        return builder;
    }

    private RemoteViews buildRemoteViews(LayoutType layoutType) {
        RemoteViews remoteViews;
        if (layoutType == LayoutType.NOTIFY) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_push_notify);
            remoteViews.setImageViewResource(R.id.image_icon_notification, R.drawable.icon_256);
            remoteViews.setTextViewText(R.id.text_title, title);
            remoteViews.setTextColor(R.id.text_title, context.getResources().getColor(R.color.color_text_title));
            remoteViews.setTextViewText(R.id.text_message, message);
            remoteViews.setTextColor(R.id.text_message, context.getResources().getColor(R.color.color_text_message));
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_lock_screen_notification);
            remoteViews.setImageViewResource(R.id.image_icon, R.drawable.icon_256);
            remoteViews.setTextViewText(R.id.text_L_title, title);
            remoteViews.setTextColor(R.id.text_L_title, context.getResources().getColor(R.color.color_text_L_title));
            remoteViews.setTextViewText(R.id.text_L_message, message);
            remoteViews.setTextColor(R.id.text_L_message, context.getResources().getColor(R.color.color_text_L_message));
        }
        return remoteViews;
    }

    private String randomMessage() {
        // Random.nextInt throws IllegalArgumentException for an empty array, so both string arrays
        // need at least one entry.
        String[] array = context.getResources().getStringArray(R.array.array_message);
        Random random = new Random();
        int index = random.nextInt(array.length);
        return array[index];
    }

    private String randomTitle() {
        String[] array = context.getResources().getStringArray(R.array.array_title);
        Random random = new Random();
        int index = random.nextInt(array.length);
        return array[index];
    }

    private int randomRequestCode() {
        Random rand = new Random();
        return rand.nextInt(9999 - 1000) + 1000;
    }
}
