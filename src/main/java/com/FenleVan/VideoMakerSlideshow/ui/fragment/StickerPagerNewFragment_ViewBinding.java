/*
 * Binds the recycler view in the new-sticker pager fragment's layout to its field, failing at bind
 * time if that id is missing, and clears the field again on unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class StickerPagerNewFragment_ViewBinding implements Unbinder {

    private StickerPagerNewFragment target;

    @UiThread
    public StickerPagerNewFragment_ViewBinding(StickerPagerNewFragment target, View source) {
        this.target = target;
        target.recyclerStickerNew = Utils.findRequiredViewAsType(source, R.id.recycler_sticker_new, "field 'recyclerStickerNew'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        StickerPagerNewFragment target = this.target;
        // A second unbind throws instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerStickerNew = null;
    }
}
