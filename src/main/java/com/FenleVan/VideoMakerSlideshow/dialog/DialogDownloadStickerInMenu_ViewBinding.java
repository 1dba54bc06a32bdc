/*
 * Binds fifteen view fields of DialogDownloadStickerInMenu to ids in its layout and wires the next
 * and back rows to its onViewClicked method. The constructor resolves each required view and keeps
 * the two clicked rows so unbind can remove their listeners. unbind then nulls every field and
 * both row references, and may run only once.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.FenleVan.VideoMakerSlideshow.ui.view.CustomViewPager;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogDownloadStickerInMenu_ViewBinding implements Unbinder {
    private DialogDownloadStickerInMenu target;

    /**
     * Kept only so unbind can detach the click listeners from these rows.
     */
    private View viewStickerNewNext;
    private View viewStickerNewBack;

    @UiThread
    public DialogDownloadStickerInMenu_ViewBinding(final DialogDownloadStickerInMenu target, View source) {
        this.target = target;

        target.ivThumbDialogSticker = Utils.findRequiredViewAsType(source, R.id.iv_thumb_dialog_sticker, "field 'ivThumbDialogSticker'", ImageView.class);
        target.tvPercentDialogSticker = Utils.findRequiredViewAsType(source, R.id.tv_percent_dialog_sticker, "field 'tvPercentDialogSticker'", TextView.class);
        target.txt_name_sticker_new = Utils.findRequiredViewAsType(source, R.id.txt_name_sticker_new, "field 'txt_name_sticker_new'", TextView.class);
        target.total_sticker = Utils.findRequiredViewAsType(source, R.id.total_sticker, "field 'total_sticker'", TextView.class);
        target.progressPercentDialogSticker = Utils.findRequiredViewAsType(source, R.id.progress_percent_dialog_sticker, "field 'progressPercentDialogSticker'", ProgressBar.class);
        target.tvDoneDialogSticker = Utils.findRequiredViewAsType(source, R.id.tv_done_dialog_sticker, "field 'tvDoneDialogSticker'", TextView.class);
        target.imgStickerNewDone = Utils.findRequiredViewAsType(source, R.id.img_sticker_new_done, "field 'imgStickerNewDone'", ImageView.class);
        target.imgStickerNewBack = Utils.findRequiredViewAsType(source, R.id.img_sticker_new_back, "field 'imgStickerNewBack'", ImageView.class);
        target.viewpagerShowThumbStickerNew = Utils.findRequiredViewAsType(source, R.id.viewpager_show_thumb_sticker_new, "field 'viewpagerShowThumbStickerNew'", CustomViewPager.class);
        target.imgStickerNewNext = Utils.findRequiredViewAsType(source, R.id.img_sticker_new_next, "field 'imgStickerNewNext'", ImageView.class);
        target.lnDownloadSticker = Utils.findRequiredViewAsType(source, R.id.ln_download_sticker, "field 'lnDownloadSticker'", LinearLayout.class);
        target.imageIconUnlockVideo = Utils.findRequiredViewAsType(source, R.id.image_icon_unlock_video, "field 'imageIconUnlockVideo'", ImageView.class);
        target.linearBtnUnlockSticker = Utils.findRequiredViewAsType(source, R.id.linear_btn_unlock_sticker, "field 'linearBtnUnlockSticker'", LinearLayout.class);
        target.lnStickerNewDone = Utils.findRequiredViewAsType(source, R.id.ln_sticker_new_done, "field 'lnStickerNewDone'", LinearLayout.class);
        target.txtTitleDownload = Utils.findRequiredViewAsType(source, R.id.txt_title_download, "field 'txtTitleDownload'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.ln_sticker_new_next, "method 'onViewClicked'");
        viewStickerNewNext = view;
        // DebouncingOnClickListener ignores further clicks until its reset is posted on the main
        // thread, so a rapid double tap moves the pager only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ln_sticker_new_back, "method 'onViewClicked'");
        viewStickerNewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        DialogDownloadStickerInMenu target = this.target;
        // Nulling the target first makes any second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivThumbDialogSticker = null;
        target.tvPercentDialogSticker = null;
        target.txt_name_sticker_new = null;
        target.total_sticker = null;
        target.progressPercentDialogSticker = null;
        target.tvDoneDialogSticker = null;
        target.imgStickerNewDone = null;
        target.imgStickerNewBack = null;
        target.viewpagerShowThumbStickerNew = null;
        target.imgStickerNewNext = null;
        target.lnDownloadSticker = null;
        target.imageIconUnlockVideo = null;
        target.linearBtnUnlockSticker = null;
        target.lnStickerNewDone = null;
        target.txtTitleDownload = null;

        // Removing the listeners detaches the anonymous listeners that hold the target before the
        // row references are cleared.
        viewStickerNewNext.setOnClickListener(null);
        viewStickerNewNext = null;
        viewStickerNewBack.setOnClickListener(null);
        viewStickerNewBack = null;
    }
}
