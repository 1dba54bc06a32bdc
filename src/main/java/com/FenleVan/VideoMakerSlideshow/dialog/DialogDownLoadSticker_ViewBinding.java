/*
 * Binds the sticker download dialog's views by id and sends taps on its cancel and continue labels
 * to the dialog's onClick, in the generated ButterKnife style. The constructor fills the target's
 * fields. unbind clears those fields and the listeners so the dialog and its views can be
 * released. Every lookup is required, so a layout that lacks any of these ids fails at
 * construction.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogDownLoadSticker_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind. unbind uses it as a guard, so a second
     * call returns early.
     */
    private DialogDownLoadSticker target;

    /**
     * Kept only so that unbind can remove the listeners from these two views.
     */
    private View viewCancel;
    private View viewContinue;

    @UiThread
    public DialogDownLoadSticker_ViewBinding(final DialogDownLoadSticker target, View source) {
        this.target = target;

        View view;
        target.txtDialogDownTitleSticker = Utils.findRequiredViewAsType(source, R.id.txt_dialog_down_title_Sticker, "field 'txtDialogDownTitleSticker'", TextView.class);
        target.txtDialogDownStickerStatusLoading = Utils.findRequiredViewAsType(source, R.id.txt_dialog_down_sticker_status_loading, "field 'txtDialogDownStickerStatusLoading'", TextView.class);
        target.progressPercentDialogSticker = Utils.findRequiredViewAsType(source, R.id.progress_percent_dialog_sticker, "field 'progressPercentDialogSticker'", ProgressBar.class);
        target.txtDialogDownStickerPercent = Utils.findRequiredViewAsType(source, R.id.txt_dialog_down_sticker_percent, "field 'txtDialogDownStickerPercent'", TextView.class);
        target.txtDialogDownStickerPercents = Utils.findRequiredViewAsType(source, R.id.txt_dialog_down_sticker_percents, "field 'txtDialogDownStickerPercents'", TextView.class);
        // The cancel label is stored in the txtStatusDownloadSticker field. The description string
        // is what ButterKnife reports if the view is missing.
        view = Utils.findRequiredView(source, R.id.txt_status_download_cancel, "field 'txtStatusDownloadSticker' and method 'onClick'");
        target.txtStatusDownloadSticker = Utils.castView(view, R.id.txt_status_download_cancel, "field 'txtStatusDownloadSticker'", TextView.class);
        viewCancel = view;
        // The debouncing listener drops a tap that arrives right after another, so a quick double
        // tap reaches onClick once. Both labels share the same onClick, which must tell them apart
        // by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.txt_dialog_down_continue, "field 'txtDialogDownContinue' and method 'onClick'");
        target.txtDialogDownContinue = Utils.castView(view, R.id.txt_dialog_down_continue, "field 'txtDialogDownContinue'", TextView.class);
        viewContinue = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    // Clears the bound views and click listeners
    @Override
    public void unbind() {
        DialogDownLoadSticker target = this.target;
        if (target == null) {
            return;
        }
        // Cleared before the fields, so the guard above makes repeated unbind calls harmless.
        this.target = null;

        target.txtDialogDownTitleSticker = null;
        target.txtDialogDownStickerStatusLoading = null;
        target.progressPercentDialogSticker = null;
        target.txtDialogDownStickerPercent = null;
        target.txtDialogDownStickerPercents = null;
        target.txtStatusDownloadSticker = null;
        target.txtDialogDownContinue = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewContinue.setOnClickListener(null);
        viewContinue = null;
    }
}
