/*
 * Binds the views of an AppFeatureMenuAdapter holder. The constructor fills the background image
 * and the name label, and sends clicks on the feature container to the holder's onClickView.
 * unbind clears those fields and removes the listener. unbind works once per binding; a second
 * call throws.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class AppFeatureMenuAdapter$AppFeatureHolder_ViewBinding implements Unbinder {
    /**
     * Set to null on unbind so that a later call can tell the bindings are gone.
     */
    private AppFeatureMenuAdapter.AppFeatureHolder target;

    /**
     * Kept so that unbind can detach the click listener it attached.
     */
    private View viewCtrAppFeature;

    @UiThread
    public AppFeatureMenuAdapter$AppFeatureHolder_ViewBinding(
            final AppFeatureMenuAdapter.AppFeatureHolder target, View source) {
        this.target = target;

        View view;
        target.imgBackground = Utils.findRequiredViewAsType(source, R.id.img_background, "field 'imgBackground'", ImageView.class);
        target.txtNamApp = Utils.findRequiredViewAsType(source, R.id.txt_nam_app, "field 'txtNamApp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ctr_app_feature, "method 'onClickView'");
        viewCtrAppFeature = view;
        // The debouncing listener filters rapid repeat clicks, so onClickView runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickView();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AppFeatureMenuAdapter.AppFeatureHolder target = this.target;
        // Thrown on a second unbind, since target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgBackground = null;
        target.txtNamApp = null;

        viewCtrAppFeature.setOnClickListener(null);
        viewCtrAppFeature = null;
    }
}
