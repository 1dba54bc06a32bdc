/*
 * Checks that ScreenScaler.scaleLayout sizes a view from a 720 px design width. It uses the "done"
 * icon inflated from the theme download dialog layout.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.videomaker.photos.music.videoeditor.slideshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenScalerTest {

    /** The theme download dialog scales its "done" icon from a 720 px wide design to the screen. */
    @Test
    public void downloadDialogIconScalesFromTheDesignWidth() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        View root = LayoutInflater.from(context)
                .inflate(R.layout.dialog_menu_download_theme, new FrameLayout(context), false);
        View done = root.findViewById(R.id.img_theme_new_done);

        ScreenScaler.scaleLayout(done, 24, 48);

        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The height is expected as the scaled width doubled, not screenWidth * 48 / 720. For a
        // 320 px screen: width = 7680 / 720 = 10 after integer division, height = 20, whereas
        // scaling 48 directly would give 21.
        assertEquals(screenWidth * 24 / 720, done.getLayoutParams().width);
        assertEquals(screenWidth * 24 / 720 * 2, done.getLayoutParams().height);
    }
}
