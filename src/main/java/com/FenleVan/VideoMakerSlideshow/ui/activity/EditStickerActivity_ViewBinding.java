/*
 * Connects eight fields of EditStickerActivity to views of its inflated layout: six LinearLayouts,
 * a RecyclerView and a ChooserSticker. unbind clears them again.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.FenleVan.VideoMakerSlideshow.ui.view.ChooserSticker;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class EditStickerActivity_ViewBinding implements Unbinder {
    private EditStickerActivity target;

    @UiThread
    public EditStickerActivity_ViewBinding(EditStickerActivity target, View source) {
        this.target = target;
        target.lnStickerBack = Utils.findRequiredViewAsType(source, R.id.ln_sticker_back, "field 'lnStickerBack'", LinearLayout.class);
        target.lnStickerSave = Utils.findRequiredViewAsType(source, R.id.ln_sticker_save, "field 'lnStickerSave'", LinearLayout.class);
        target.lnPlayVideoSticker = Utils.findRequiredViewAsType(source, R.id.ln_play_video_sticker, "field 'lnPlayVideoSticker'", LinearLayout.class);
        target.layoutAd = Utils.findRequiredViewAsType(source, R.id.linear_ad_edit_sticker, "field 'layoutAd'", LinearLayout.class);
        target.llEffectSticker = Utils.findRequiredViewAsType(source, R.id.ll_effect_sticker, "field 'llEffectSticker'", LinearLayout.class);
        target.llContainerDurationSticker = Utils.findRequiredViewAsType(source, R.id.ll_container_duration_sticker, "field 'llContainerDurationSticker'", LinearLayout.class);
        target.recyclerEffectSticker = Utils.findRequiredViewAsType(source, R.id.recycler_effect_sticker, "field 'recyclerEffectSticker'", RecyclerView.class);
        target.chooserSticker = Utils.findRequiredViewAsType(source, R.id.chooser_sticker, "field 'chooserSticker'", ChooserSticker.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target into a local lets the fields be nulled after this.target is reset; a
        // second call sees null and throws.
        EditStickerActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling every field means the activity no longer refers to these views after unbinding.
        target.lnStickerBack = null;
        target.lnStickerSave = null;
        target.lnPlayVideoSticker = null;
        target.layoutAd = null;
        target.llEffectSticker = null;
        target.llContainerDurationSticker = null;
        target.recyclerEffectSticker = null;
        target.chooserSticker = null;
    }
}
