package lansatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.Telephony;

import java.io.File;

/**
 * Sharing of saved videos and audio files, and the feedback email. Files are handed over as
 * file:// URIs, which the relaxed VM policy of allowFileUriExposure lets through on Android 7+.
 */
public class ShareUtils {

    public enum MediaType {
        TYPE_VIDEO("video/*"),
        TYPE_AUDIO("audio/*");

        private final String mimeType;

        MediaType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    private static ShareUtils instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    private ShareUtils() {
    }

    /**
     * Drops the StrictMode VM policy, whose default on Android 7+ kills the app when a file://
     * URI leaves it.
     */
    public void allowFileUriExposure() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public void shareVideoToApp(Context context, String packageName, String path) {
        shareToApp(context, packageName, path, MediaType.TYPE_VIDEO);
    }

    public void shareAudioToApp(Activity activity, String packageName, String path) {
        shareToApp(activity, packageName, path, MediaType.TYPE_AUDIO);
    }

    public void shareVideo(Activity activity, String path) {
        share(activity, path, MediaType.TYPE_VIDEO);
    }

    public void shareAudio(Activity activity, String path) {
        share(activity, path, MediaType.TYPE_AUDIO);
    }

    /**
     * Shares the file with the default SMS/MMS app, or lets the user pick one when there is none.
     */
    public void shareToMessages(Activity activity, String path, MediaType type) {
        Intent intent = buildSendIntent(path, type);
        // This is null when no default SMS app is set, for example on devices without telephony.
        String smsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
        if (smsPackage != null) {
            intent.setPackage(smsPackage);
            activity.startActivity(intent);
        } else {
            // The null title leaves the chooser's heading to the system.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Opens the mail app with the given addresses, subject and body. Throws
     * ActivityNotFoundException when no app handles mailto: (callers toast then).
     */
    public void sendEmail(Activity activity, String[] to, String subject, String body) {
        // SENDTO with a bare mailto: URI lets only mail apps answer. The recipients come from
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /**
     * Sends the file to one app; when that app is not installed its store page opens instead.
     */
    private void shareToApp(Context context, String packageName, String path, MediaType type) {
        if (!DeviceUtils.isAppInstalled(packageName, context)) {
            DeviceUtils.openPlayStore(context, packageName);
            return;
        }
        Intent intent = buildSendIntent(path, type);
        intent.setPackage(packageName);
        // Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
        // added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void share(Activity activity, String path, MediaType type) {
        activity.startActivity(Intent.createChooser(buildSendIntent(path, type), null));
    }

    private Intent buildSendIntent(String path, MediaType type) {
        allowFileUriExposure();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
