/*
 * Attaches the views of a theme download dialog layout to thirteen fields of a
 * DialogDownLoadThemeMenu and later detaches them. The constructor looks up each view by resource
 * id inside the given root view and stores it on the target. unbind clears the same fields and its
 * own reference to the target, so it can run once per binding.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * Holds the target only between construction and unbind; a null target here means the bindings
 * have already been cleared.
 */
public class DialogDownLoadThemeMenu_ViewBinding implements Unbinder {
    private DialogDownLoadThemeMenu target;

    @UiThread
    public DialogDownLoadThemeMenu_ViewBinding(DialogDownLoadThemeMenu target, View source) {
        this.target = target;

        target.imgThemeNewDone = Utils.findRequiredViewAsType(source, R.id.img_theme_new_done, "field 'imgThemeNewDone'", ImageView.class);
        target.lnThemeNewDone = Utils.findRequiredViewAsType(source, R.id.ln_theme_new_done, "field 'lnThemeNewDone'", LinearLayout.class);
        target.ivThumbDialogTheme = Utils.findRequiredViewAsType(source, R.id.iv_thumb_dialog_theme, "field 'ivThumbDialogTheme'", ImageView.class);
        target.txtNameThemeNew = Utils.findRequiredViewAsType(source, R.id.txt_name_theme_new, "field 'txtNameThemeNew'", TextView.class);
        target.txtTitleDownload = Utils.findRequiredViewAsType(source, R.id.txt_title_download, "field 'txtTitleDownload'", TextView.class);
        target.tvPercentDialogTheme = Utils.findRequiredViewAsType(source, R.id.tv_percent_dialog_theme, "field 'tvPercentDialogTheme'", TextView.class);
        target.progressPercentDialogTheme = Utils.findRequiredViewAsType(source, R.id.progress_percent_dialog_theme, "field 'progressPercentDialogTheme'", ProgressBar.class);
        target.tvDoneDialogTheme = Utils.findRequiredViewAsType(source, R.id.tv_done_dialog_theme, "field 'tvDoneDialogTheme'", TextView.class);
        target.lnDownloadTheme = Utils.findRequiredViewAsType(source, R.id.ln_download_theme, "field 'lnDownloadTheme'", LinearLayout.class);
        target.imageIconUnlockVideo = Utils.findRequiredViewAsType(source, R.id.image_icon_unlock_video, "field 'imageIconUnlockVideo'", ImageView.class);
        target.linearBtnUnlockTheme = Utils.findRequiredViewAsType(source, R.id.linear_btn_unlock_theme, "field 'linearBtnUnlockTheme'", LinearLayout.class);
        // layoutAd and imgSponsor are read from ids whose names differ from the field names, so
        // renaming either id means editing these two lines.
        target.layoutAd = Utils.findRequiredViewAsType(source, R.id.linear_ad_download_theme, "field 'layoutAd'", LinearLayout.class);
        target.imgSponsor = Utils.findRequiredViewAsType(source, R.id.image_theme_download, "field 'imgSponsor'", ImageView.class);
    }

    @Override
    public void unbind() {
        DialogDownLoadThemeMenu target = this.target;
        // The target reference is nulled before the fields are cleared, so any later call trips
        // this check and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every view field is set back to null, so the dialog must not touch these fields after
        // unbind.
        target.imgThemeNewDone = null;
        target.lnThemeNewDone = null;
        target.ivThumbDialogTheme = null;
        target.txtNameThemeNew = null;
        target.txtTitleDownload = null;
        target.tvPercentDialogTheme = null;
        target.progressPercentDialogTheme = null;
        target.tvDoneDialogTheme = null;
        target.lnDownloadTheme = null;
        target.imageIconUnlockVideo = null;
        target.linearBtnUnlockTheme = null;
        target.layoutAd = null;
        target.imgSponsor = null;
    }
}
