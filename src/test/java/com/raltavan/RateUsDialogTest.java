/*
 * Opens RateUsDialogFragment on a bare AppCompatActivity and checks which RateListener method each
 * star-and-submit sequence reaches. Each call is recorded as a string, with its rating, in the
 * caller's list. The dialog stays open across submits, so one instance can be driven through
 * several choices in order.
 */
package com.raltavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.raltavan.fragment.RateUsDialogFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    /** Shows the dialog the way SaveActivity.showRateDialog does, recording the listener calls. */
    static RateUsDialogFragment show(List<String> calls) {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(com.videomaker.photos.music.videoeditor.slideshow.R.style.AppTheme);
        AppCompatActivity activity = c.setup().get();
        Bundle args = new Bundle();
        // The app name passed here must appear in the dialog title.
        args.putString("KEY_APP_NAME_RATE", "Maker");
        RateUsDialogFragment dialog = RateUsDialogFragment.newInstance(args);
        dialog.setListener(new RateUsDialogFragment.RateListener() {
            public void showDefaultInterstitial() { calls.add("interstitial"); }
            public void onNotNow(int r) { calls.add("notNow " + r); }
            public void onRatingSubmitted(int r) { calls.add("rated " + r); }
            public void onFiveStarSubmitted(int r) { calls.add("five " + r); }
        });
        // Not cancelable, so the dialog can only close through its own buttons.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "rateUsDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static void click(RateUsDialogFragment d, int id) {
        // performClick returns true only when a click listener is attached. The idle then runs
        // whatever the click posted before the next step.
        assertTrue(d.getDialog().findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void submitReportsChosenStars() {
        List<String> calls = new ArrayList<>();
        RateUsDialogFragment d = show(calls);
        assertTrue(d.getDialog().isShowing());
        assertTrue(((TextView) d.getDialog().findViewById(R.id.txt_rate_title)).getText().toString().contains("Maker"));
        click(d, R.id.ln_rate_three);
        click(d, R.id.txt_rate_submit);
        assertEquals(List.of("rated 3"), calls);
    }

    @Test public void submitWithoutStarsFiveStarsAndNotNow() {
        List<String> calls = new ArrayList<>();
        RateUsDialogFragment d = show(calls);
        // Submitting with no star chosen asks for the default interstitial instead of a rating.
        click(d, R.id.txt_rate_submit);
        // Five stars goes to onFiveStarSubmitted rather than onRatingSubmitted.
        click(d, R.id.ln_rate_five);
        click(d, R.id.txt_rate_submit);
        // Choosing two stars after that replaces the earlier choice and is reported through
        // onRatingSubmitted.
        click(d, R.id.ln_rate_two);
        click(d, R.id.txt_rate_submit);
        assertEquals(List.of("interstitial", "five 5", "rated 2"), calls);
        // Not now passes the last chosen rating, 2, and dismisses the dialog, so getDialog returns
        // null.
        click(d, R.id.txt_rate_not_now);
        assertEquals("notNow 2", calls.get(3));
        assertNull(d.getDialog());
    }
}
