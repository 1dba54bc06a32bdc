/*
 * Shows the exit dialog with empty arguments in a plain fragment activity and checks that its
 * window carries the full-screen flag.
 */
package com.raltavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import androidx.fragment.app.FragmentActivity;
import com.raltavan.fragment.ExitDialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {

    /** The exit dialog takes its full-screen, untitled style. */
    @Test public void exitDialogIsFullScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.setArguments(new Bundle());
        dialog.show(activity.getSupportFragmentManager(), "exit");
        // show commits its transaction asynchronously, so the looper is drained before the dialog
        // and its window exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
