package com.FenleVan.VideoMakerSlideshow.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogDownLoadSticker_ViewBinding implements Unbinder {
    private DialogDownLoadSticker target;

    private View viewCancel;
    private View viewContinue;

    @UiThread
    public DialogDownLoadSticker_ViewBinding(final DialogDownLoadSticker target, View source) {
        this.target = target;

        View view;
        target.txtDialogDownTitleSticker = b_2.a(source, R.id.txt_dialog_down_title_Sticker, "field 'txtDialogDownTitleSticker'", TextView.class);
        target.txtDialogDownStickerStatusLoading = b_2.a(source, R.id.txt_dialog_down_sticker_status_loading, "field 'txtDialogDownStickerStatusLoading'", TextView.class);
        target.progressPercentDialogSticker = b_2.a(source, R.id.progress_percent_dialog_sticker, "field 'progressPercentDialogSticker'", ProgressBar.class);
        target.txtDialogDownStickerPercent = b_2.a(source, R.id.txt_dialog_down_sticker_percent, "field 'txtDialogDownStickerPercent'", TextView.class);
        target.txtDialogDownStickerPercents = b_2.a(source, R.id.txt_dialog_down_sticker_percents, "field 'txtDialogDownStickerPercents'", TextView.class);
        view = b_2.a(source, R.id.txt_status_download_cancel, "field 'txtStatusDownloadSticker' and method 'onClick'");
        target.txtStatusDownloadSticker = b_2.b(view, R.id.txt_status_download_cancel, "field 'txtStatusDownloadSticker'", TextView.class);
        viewCancel = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View v) {
                target.onClick(v);
            }
        });
        view = b_2.a(source, R.id.txt_dialog_down_continue, "field 'txtDialogDownContinue' and method 'onClick'");
        target.txtDialogDownContinue = b_2.b(view, R.id.txt_dialog_down_continue, "field 'txtDialogDownContinue'", TextView.class);
        viewContinue = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View v) {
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
