/*
 * Connects EditFilterActivity's four @BindView fields to views of its inflated layout, and
 * disconnects them again in unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.FenleVan.VideoMakerSlideshow.ui.view.CustomPreviewView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class EditFilterActivity_ViewBinding implements Unbinder {
    private EditFilterActivity target;

    @UiThread
    public EditFilterActivity_ViewBinding(EditFilterActivity target, View source) {
        this.target = target;
        target.layoutAd = Utils
                .findRequiredViewAsType(source, R.id.linear_ad_filter, "field 'layoutAd'", LinearLayout.class);
        target.lnBackFilter = Utils.findRequiredViewAsType(source, R.id.ln_back_filter, "field 'lnBackFilter'", LinearLayout.class);
        target.layoutDone = Utils.findRequiredViewAsType(source, R.id.ln_filter_save, "field 'layoutDone'", LinearLayout.class);
        target.mCustomPreviewView = Utils.findRequiredViewAsType(source, R.id.customPreview, "field 'mCustomPreviewView'", CustomPreviewView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Works only once: it drops the target and nulls the four fields, and a second call throws
        // IllegalStateException.
        EditFilterActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.layoutAd = null;
        target.lnBackFilter = null;
        target.layoutDone = null;
        target.mCustomPreviewView = null;
    }
}
