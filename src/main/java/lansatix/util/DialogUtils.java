package lansatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Loading, confirm and message dialogs built in code. Nothing is shown on an activity that is
 * finishing or destroyed (null is returned), and dismissing is safe at any time and from any
 * thread.
 */
public class DialogUtils {

    private static DialogUtils instance;

    // The loading dialog that hideLoading dismisses. There is one for the whole process; showing
    // another one replaces it.
    private static AlertDialog loadingDialog;

    /**
     * Synchronized so racing first calls share one instance.
     */
    public static synchronized DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    /**
     * Shows a blocking loading dialog and keeps it for hideLoading. The caller may also dismiss
     * the returned dialog itself with dismiss.
     */
    public static AlertDialog showLoading(Activity activity) {
        return holdLoading(activity, null);
    }

    public AlertDialog showLoading(Activity activity, String message) {
        return holdLoading(activity, message);
    }

    public void hideLoading(Activity activity) {
        // The field is taken and cleared first, so a second hideLoading finds null and does
        // nothing.
        AlertDialog dialog = loadingDialog;
        loadingDialog = null;
        dismiss(activity, dialog);
    }

    /**
     * Shows a blocking loading dialog that only the caller dismisses, with dismiss.
     */
    public static AlertDialog showLoadingDialog(Activity activity) {
        return createLoading(activity, null);
    }

    public static void dismissLoadingDialog(Activity activity, AlertDialog dialog) {
        dismiss(activity, dialog);
    }

    public static void dismissDialog(Activity activity, AlertDialog dialog) {
        dismiss(activity, dialog);
    }

    /**
     * Dismisses on the activity's main thread. A null dialog, one that is no longer showing, or
     * one whose activity is already destroyed (its window is gone) is left alone.
     */
    public static void dismiss(final Activity activity, final AlertDialog dialog) {
        if (dialog == null) return;
        // A held loading dialog dismissed directly is forgotten here, so a later hideLoading does
        // not act on it again.
        if (dialog == loadingDialog) loadingDialog = null;
        Runnable dismissal = new Runnable() {
            @Override
            public void run() {
                // A destroyed activity's window is gone and dismissing would throw, so the dialog
                // is left as it is.
                if (activity != null && activity.isDestroyed()) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        if (activity != null) {
            // runOnUiThread runs at once when already on the main thread, else posts.
            activity.runOnUiThread(dismissal);
        } else {
            // With no activity the dismissal is always posted to the main thread, even when
            // already on it.
            new Handler(Looper.getMainLooper()).post(dismissal);
        }
    }

    /**
     * Two buttons: positive and negative.
     */
    public AlertDialog showConfirmDialog(Activity activity, int messageRes, String positiveText,
                                         String negativeText, boolean cancelable,
                                         DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        if (!canShow(activity)) return null;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Three buttons, given in the order neutral, positive, negative (e.g. "Home", "Yes", "No"),
     * each with its listener in the same order. The dialog is shown before it is returned, so the
     * caller can style its buttons.
     */
    public AlertDialog showConfirmDialog(Activity activity, int messageRes, int neutralRes,
                                         int positiveRes, int negativeRes, int themeRes,
                                         DialogInterface.OnClickListener onNeutral,
                                         DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        if (!canShow(activity)) return null;
        // A themeRes of 0 takes the alert dialog theme from the activity's theme.
        AlertDialog dialog = new AlertDialog.Builder(activity, themeRes)
                .setMessage(messageRes)
                .setNeutralButton(neutralRes, onNeutral)
                .setPositiveButton(positiveRes, onPositive)
                .setNegativeButton(negativeRes, onNegative)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * The same with the default dialog theme.
     */
    public AlertDialog showConfirmDialog(Activity activity, int messageRes, int neutralRes,
                                         int positiveRes, int negativeRes,
                                         DialogInterface.OnClickListener onNeutral,
                                         DialogInterface.OnClickListener onPositive,
                                         DialogInterface.OnClickListener onNegative) {
        return showConfirmDialog(activity, messageRes, neutralRes, positiveRes, negativeRes, 0,
                onNeutral, onPositive, onNegative);
    }

    /**
     * A message with one button.
     */
    public AlertDialog showMessageDialog(Activity activity, boolean cancelable, int messageRes,
                                         int buttonRes, DialogInterface.OnClickListener onClick,
                                         int themeRes) {
        if (!canShow(activity)) return null;
        AlertDialog dialog = new AlertDialog.Builder(activity, themeRes)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(buttonRes, onClick)
                .create();
        dialog.show();
        return dialog;
    }

    private static AlertDialog holdLoading(Activity activity, String message) {
        // The previous dialog is dismissed through its own activity, which may differ from the new
        // one, so the destroyed check looks at the right window.
        AlertDialog previous = loadingDialog;
        loadingDialog = null;
        dismiss(ownerOf(previous), previous);
        // When the activity cannot show dialogs, null is stored and returned.
        loadingDialog = createLoading(activity, message);
        return loadingDialog;
    }

    private static Activity ownerOf(AlertDialog dialog) {
        if (dialog == null) return null;
        Context context = dialog.getContext();
        // A dialog's context is usually a theme wrapper around the activity; unwrap until the
        // activity turns up, else null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A spinner, with the message beside it when there is one. Back does not close it.
     */
    private static AlertDialog createLoading(Activity activity, String message) {
        if (!canShow(activity)) return null;
        // 24 dp in pixels, truncated: density 2.75 gives 66.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(activity));
        // A null or empty message shows the spinner alone.
        if (message != null && !message.isEmpty()) {
            TextView text = new TextView(activity);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            content.addView(text);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setCancelable(false)
                .create();
        // With setCancelable(false), neither back nor a touch outside closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static boolean canShow(Activity activity) {
        // An activity that is finishing or destroyed has no usable window for a new dialog.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
