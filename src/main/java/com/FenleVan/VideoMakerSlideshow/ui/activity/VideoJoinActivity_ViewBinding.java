/*
 * Finds the four views that VideoJoinActivity marks with @BindView inside the given root view and
 * assigns them to its fields. Utils.findRequiredViewAsType fails if an id is missing or has the
 * wrong type. unbind nulls those fields and clears target, so a second call throws.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class VideoJoinActivity_ViewBinding implements Unbinder {
    private VideoJoinActivity target;

    @UiThread
    public VideoJoinActivity_ViewBinding(VideoJoinActivity target, View source) {
        this.target = target;

        target.tvTimeControl = Utils.findRequiredViewAsType(source, R.id.tvTimeControl, "field 'tvTimeControl'", TextView.class);
        target.seekBarTrimmer = Utils.findRequiredViewAsType(source, R.id.seek_bar_trimmer, "field 'seekBarTrimmer'", SeekBar.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
        target.layoutAdBanner = Utils.findRequiredViewAsType(source, R.id.linear_ad_video_join, "field 'layoutAdBanner'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoJoinActivity target = this.target;
        // target is nulled on the first call, so calling unbind again throws here instead of
        // clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTimeControl = null;
        target.seekBarTrimmer = null;
        target.tvDuration = null;
        target.layoutAdBanner = null;
    }
}
