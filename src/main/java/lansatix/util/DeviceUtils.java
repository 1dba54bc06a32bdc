/*
 * Static helpers, each wrapping one platform or library call: display metrics and dp conversion,
 * build and locale data, connectivity, a touch listener that reports taps released inside the
 * view, Glide requests into views or a callback, folder creation and media scanning, and store,
 * web and share intents. The only shared state is a log tag and one Random. The store openers try
 * an app URI first and fall back to a web URL through openUrl. Every view intent gets
 * FLAG_ACTIVITY_NEW_TASK when it is started from a context that is not an Activity.
 */
package lansatix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import lansatix.callback.CustomClickListener;
import lansatix.callback.DrawableListener;

/**
 * Static device, network, display, image-loading, store and click helpers used across the app
 * and its libraries. Several members go by more than one name; each extra name calls the first.
 */
public class DeviceUtils {

    /**
     * Tag for the warnings from createFolder and openUrl, which are written only while Logger's
     * debug switch is on.
     */
    private static final String TAG = "DeviceUtils";

    /**
     * One generator shared by all randomInt calls.
     */
    private static final Random random = new Random();

    // ---- Display and conversion ----

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp, Context context) {
        // Multiplies by the context's density: with density 2.0, 16 dp gives 32.0 px, and the
        // float is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    // ---- Platform and identity ----

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device language ("en", "vi", ...), the locale argument the content server takes.
     */
    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static String getUniqueId() {
        // Returns the device language code, such as "en", exactly as getLanguageCode does;
        // getDeviceId and getRequestParam below return the same value.
        return getLanguageCode();
    }

    public static String getDeviceId() {
        return getLanguageCode();
    }

    public static String getRequestParam() {
        return getLanguageCode();
    }

    public static boolean isVietnameseLanguage() {
        // Locale.getLanguage gives a lowercase code, so a Vietnamese default locale of any region
        // matches.
        return "vi".equals(getLanguageCode());
    }

    // ---- Network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Ads can only be fetched and shown online.
     */
    public static boolean shouldShowAds(Activity activity) {
        // Only connectivity decides; no other setting is consulted.
        return isNetworkAvailable(activity);
    }

    // ---- Strings and misc ----

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * A random int from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // nextInt(max - min + 1) yields 0 to max - min: with min 3 and max 5 it draws from 0..2
        // and returns 3, 4 or 5. max must be at least min and the span must fit in an int, or
        // nextInt gets a bound of zero or less and throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        // Sorts in place with a stable sort, so equal elements keep their order; the list must be
        // modifiable.
        Collections.sort(list, comparator);
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name ends here and reports not installed.
            return false;
        }
    }

    // ---- Click and touch ----

    /**
     * Reports a tap to the listener once, when the finger is lifted inside the view; the view
     * shows its pressed state meanwhile.
     */
    public static void setOnCustomClick(View view, final CustomClickListener listener) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Secondary-pointer actions match no case and leave the pressed state as it is.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging out clears the pressed look and dragging back restores it, so
                        // the highlight shows whether a release would count.
                        v.setPressed(isInside(v, event));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        if (isInside(v, event) && listener != null) {
                            listener.OnCustomClick(v, event);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        break;
                }
                // Consuming every event keeps the rest of the gesture coming here, and the view's
                // own onTouchEvent never runs, so any OnClickListener on the view is not
                // triggered.
                return true;
            }
        });
    }

    private static boolean isInside(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Coordinates are relative to the view and both edges count: on a 100 x 40 view, a release
        // at (100, 40) is inside and one at (100.5, 0) is not.
        return x >= 0 && y >= 0 && x <= v.getWidth() && y <= v.getHeight();
    }

    // ---- Layout listeners and drawables ----

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Puts the drawable at the start (left) of the text.
     */
    public static void setCompoundDrawable(TextView textView, Drawable drawable) {
        // The top, end and bottom positions are set to null, which removes any drawable already
        // there.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    // ---- Image loading (Glide) ----

    public static void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * Loads a local picture decoded at sizePx x sizePx (grid thumbnails), cropped to fill.
     */
    public static void loadImage(Context context, ImageView imageView, File file, int sizePx) {
        // On a 200 px size the picture is decoded to 200 x 200 whatever the file's size;
        // centerCrop scales it to fill and trims the overflow.
        Glide.with(context).load(file).override(sizePx, sizePx).centerCrop().into(imageView);
    }

    /**
     * A still of a local video or picture (Glide takes a video's frame).
     */
    public static void loadThumbnail(Context context, ImageView imageView, String path) {
        Glide.with(context).load(path).centerCrop().into(imageView);
    }

    public static void loadThumbnail(Context context, ImageView imageView, File file, int sizePx) {
        loadImage(context, imageView, file, sizePx);
    }

    public static void loadDrawable(Context context, String url, final DrawableListener listener) {
        // CustomTarget with no size loads at the original size; both callbacks call the listener
        // unchecked, so it must not be null.
        Glide.with(context).load(url).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                listener.onResourceReady(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Runs when the request is cleared, after which the drawable passed earlier may be
                // recycled.
                listener.onLoadCleared();
            }
        });
    }

    public static void applyDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    // ---- Files and media scanner ----

    public static void createFolder(String path) {
        File folder = new File(path);
        // mkdirs also creates missing parents; a failure is only logged and nothing is thrown.
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.warn(TAG, "could not create " + path);
        }
    }

    public static void scanFiles(Context context, String[] paths) {
        // Null MIME types let the scanner infer each type from its extension, and with no callback
        // the caller is not told when scanning ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    public static void scanFile(Context context, String path) {
        scanFiles(context, new String[]{path});
    }

    // ---- Store and URL intents ----

    /**
     * The store page of a package: the Play Store app, else the web page.
     */
    public static void openPlayStore(Context context, String packageName) {
        openWithFallback(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * The store's list of a developer's apps; the name comes URL-encoded ("Sample+Studio").
     */
    public static void openDeveloperStore(Activity activity, String developerName) {
        // The name is appended as given, so it must already be URL-encoded.
        openWithFallback(activity, "market://search?q=pub:" + developerName,
                "https://play.google.com/store/search?q=pub:" + developerName);
    }

    public static void openUrl(Context context, String url) {
        try {
            // When no app can view the URL, a warning is logged and the user sees nothing.
            context.startActivity(viewIntent(context, url));
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app opens " + url);
        }
    }

    /**
     * Shares a text (the app's store link) as plain text, through the app chooser when
     * withChooser is set.
     */
    public static void openAppShareLink(Activity activity, String text, boolean withChooser) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(withChooser ? Intent.createChooser(intent, null) : intent);
    }

    private static void openWithFallback(Context context, String appUri, String webUrl) {
        try {
            // Only ActivityNotFoundException switches to the web URL; other exceptions propagate.
            context.startActivity(viewIntent(context, appUri));
        } catch (ActivityNotFoundException e) {
            openUrl(context, webUrl);
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task; an
            // Activity starts it in its own task without the flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
