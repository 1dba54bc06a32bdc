/*
 * Assigns VideoMakerActivity's two ad container fields from the root view by id, and unbind nulls
 * them. target is cleared on the first unbind, so a second call throws IllegalStateException.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class VideoMakerActivity_ViewBinding implements Unbinder {
    private VideoMakerActivity target;

    @UiThread
    public VideoMakerActivity_ViewBinding(VideoMakerActivity target, View source) {
        this.target = target;

        // Both ids must exist and be LinearLayouts, otherwise findRequiredViewAsType fails during
        // construction.
        target.layoutAdMain = Utils.findRequiredViewAsType(source, R.id.linear_ad_video_maker, "field 'layoutAdMain'", LinearLayout.class);
        target.layoutAdRender = Utils.findRequiredViewAsType(source, R.id.linear_ad_render, "field 'layoutAdRender'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VideoMakerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutAdMain = null;
        target.layoutAdRender = null;
    }
}
