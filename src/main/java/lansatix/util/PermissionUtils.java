package lansatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests, and the dialogs shown after a denial: a rationale that
 * asks again, and a settings prompt for when Android no longer asks.
 */
public class PermissionUtils {

    // The library ships no strings of its own, so the dialog texts are written here.
    private static final String MESSAGE_RATIONALE =
            "This feature needs your permission to work. Allow it now?";
    private static final String MESSAGE_SETTINGS =
            "The permission was denied. Open Settings, tap Permissions and allow it to use this feature.";
    private static final String BUTTON_ALLOW = "Allow";
    private static final String BUTTON_SETTINGS = "Settings";

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back in the activity's onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Requests a single permission; the result array in onRequestPermissionsResult then has
        // exactly one entry.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Opens this app's details page in the system settings, where its permissions are granted.
     * With finishActivity the calling screen closes behind it.
     */
    public static void openAppSettings(Activity activity, boolean finishActivity) {
        // The "package:<name>" URI picks this app's own details page rather than the general app
        // list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
        // The settings page is started first, so when the screen finishes, the settings page stays
        // on top.
        if (finishActivity) {
            activity.finish();
        }
    }

    /**
     * Tells the user the permission can now only be granted in the settings, and offers to open
     * them. With finishOnCancel, Cancel (or Back, when cancelable) closes the calling screen,
     * which cannot work without the permission.
     */
    public static void showSettingsDialog(final Activity activity, boolean cancelable,
                                          final boolean finishOnCancel) {
        showPermissionDeniedDialog(activity, cancelable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // false keeps the calling screen open, so the user can come back to it after
                // granting.
                openAppSettings(activity, false);
            }
        }, finishListener(activity, finishOnCancel));
    }

    public static void showPermissionDeniedDialog(Activity activity,
                                                  DialogInterface.OnClickListener onSettings,
                                                  DialogInterface.OnClickListener onCancel) {
        // This public overload is always cancelable, so Back or a tap outside runs onCancel.
        showPermissionDeniedDialog(activity, true, onSettings, onCancel);
    }

    /**
     * Explains why the permission is needed; Allow requests it again with requestCode. The
     * booleans work as in showSettingsDialog.
     */
    public static void showRationaleDialog(final Activity activity, final String permission,
                                           final int requestCode, boolean cancelable,
                                           boolean finishOnCancel) {
        show(activity, cancelable, MESSAGE_RATIONALE, BUTTON_ALLOW,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each Allow starts a new request, so onRequestPermissionsResult can
                        // arrive again with the same requestCode.
                        requestPermission(activity, permission, requestCode);
                    }
                }, finishListener(activity, finishOnCancel));
    }

    public static void showPermissionRationaleDialog(Activity activity,
                                                     DialogInterface.OnClickListener onAllow,
                                                     DialogInterface.OnClickListener onDeny) {
        // Always cancelable, so cancelling the dialog runs onDeny as well.
        show(activity, true, MESSAGE_RATIONALE, BUTTON_ALLOW, onAllow, onDeny);
    }

    private static void showPermissionDeniedDialog(Activity activity, boolean cancelable,
                                                   DialogInterface.OnClickListener onSettings,
                                                   DialogInterface.OnClickListener onCancel) {
        show(activity, cancelable, MESSAGE_SETTINGS, BUTTON_SETTINGS, onSettings, onCancel);
    }

    private static DialogInterface.OnClickListener finishListener(final Activity activity,
                                                                  boolean finishOnCancel) {
        // A null listener leaves Cancel to dismiss the dialog and nothing else.
        if (!finishOnCancel) return null;
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        };
    }

    /**
     * Cancelling the dialog (Back or a tap outside) counts as the negative button.
     */
    private static void show(Activity activity, boolean cancelable, String message,
                             String positiveText, DialogInterface.OnClickListener onPositive,
                             final DialogInterface.OnClickListener onNegative) {
        // A dialog cannot be shown on a finishing or destroyed activity. It is then skipped
        // without a sound, and neither listener runs.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(android.R.string.cancel, onNegative)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // With no negative listener, cancelling only dismisses.
                        if (onNegative != null) {
                            // A button click dismisses the dialog without cancelling it, so
                            // onNegative runs once per dismissal, not twice.
                            onNegative.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                })
                .show();
    }
}
