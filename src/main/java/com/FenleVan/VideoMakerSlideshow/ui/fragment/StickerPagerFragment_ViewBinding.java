/*
 * Connects the sticker pager fragment's annotated fields to the views in its inflated layout and
 * routes the unlock button's clicks to onUnlockSticker. The constructor looks up every view by id
 * and assigns it straight into the fragment, and unbind reverses that, so the two must cover the
 * same fields.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class StickerPagerFragment_ViewBinding implements Unbinder {

    private StickerPagerFragment target;

    /**
     * Held separately so unbind can detach the click listener even after the fragment's field is
     * cleared.
     */
    private View btnUnlockView;

    @UiThread
    public StickerPagerFragment_ViewBinding(StickerPagerFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType fails when an id is absent or the view has the wrong class, so a
        // layout change shows up when binding rather than on first use.
        target.tvPercentDialogSticker = Utils.findRequiredViewAsType(source, R.id.tv_percent_dialog_sticker, "field 'tvPercentDialogSticker'", TextView.class);
        target.progressPercentDialogSticker = Utils.findRequiredViewAsType(source, R.id.progress_percent_dialog_sticker, "field 'progressPercentDialogSticker'", ProgressBar.class);
        target.tvDoneDialogSticker = Utils.findRequiredViewAsType(source, R.id.tv_done_dialog_sticker, "field 'tvDoneDialogSticker'", TextView.class);
        target.lnDownloadSticker = Utils.findRequiredViewAsType(source, R.id.ln_download_sticker, "field 'lnDownloadSticker'", LinearLayout.class);
        target.mGridStickers = Utils.findRequiredViewAsType(source, R.id.grid_sticker_image, "field 'mGridStickers'", GridView.class);
        target.rootUnlock = Utils.findRequiredViewAsType(source, R.id.frame_root_unlock, "field 'rootUnlock'", RelativeLayout.class);
        // One lookup serves both the field and the click handler, and the description names both
        // for the failure message.
        View view = Utils.findRequiredView(source, R.id.linear_btn_unlock_sticker, "field 'btnUnlockSticker' and method 'onUnlockSticker'");
        target.btnUnlockSticker = Utils.castView(view, R.id.linear_btn_unlock_sticker, "field 'btnUnlockSticker'", LinearLayout.class);
        btnUnlockView = view;
        // The debouncing listener drops rapid repeat clicks, so one burst of taps opens the
        // download dialog only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onUnlockSticker();
            }
        });
        target.iconUnlock = Utils.findRequiredViewAsType(source, R.id.image_icon_unlock_video, "field 'iconUnlock'", ImageView.class);
    }

    @Override
    public void unbind() {
        StickerPagerFragment target = this.target;
        // Binding state is single-use: a second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPercentDialogSticker = null;
        target.progressPercentDialogSticker = null;
        target.tvDoneDialogSticker = null;
        target.lnDownloadSticker = null;
        target.mGridStickers = null;
        target.rootUnlock = null;
        target.btnUnlockSticker = null;
        target.iconUnlock = null;

        // Clearing the listener drops the click path back into the fragment once it is unbound.
        btnUnlockView.setOnClickListener(null);
        btnUnlockView = null;
    }
}
