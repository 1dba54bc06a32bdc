/*
 * Binds the views of a ThemeNewMenuAdapter holder. The constructor fills the category image, the
 * down image and the name label, and sends clicks on the container to the holder's onClick with
 * the clicked view. unbind clears the three fields and the listener. unbind can be called once; a
 * repeat call throws.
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

public class ThemeNewMenuAdapter$ThemeNewMenuHolder_ViewBinding implements Unbinder {
    /**
     * Set to null in unbind, which is how a second unbind is detected.
     */
    private ThemeNewMenuAdapter.ThemeNewMenuHolder target;

    /**
     * Kept so unbind can remove the click listener it attached.
     */
    private View viewContainer;

    @UiThread
    public ThemeNewMenuAdapter$ThemeNewMenuHolder_ViewBinding(
            final ThemeNewMenuAdapter.ThemeNewMenuHolder target, View source) {
        this.target = target;

        View view;
        target.imgCategory = Utils.findRequiredViewAsType(source, R.id.imgCategory, "field 'imgCategory'", ImageView.class);
        target.imgDown = Utils.findRequiredViewAsType(source, R.id.imgDown, "field 'imgDown'", ImageView.class);
        target.tvNameCategory = Utils.findRequiredViewAsType(source, R.id.tvNameCategory, "field 'tvNameCategory'", TextView.class);
        view = Utils.findRequiredView(source, R.id.container, "method 'onClick'");
        viewContainer = view;
        // The debouncing listener drops rapid repeat clicks before doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Passes the clicked view on, because the holder's onClick decides what to do by
                // the view's id.
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ThemeNewMenuAdapter.ThemeNewMenuHolder target = this.target;
        // Guards against unbinding the same holder twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgCategory = null;
        target.imgDown = null;
        target.tvNameCategory = null;

        viewContainer.setOnClickListener(null);
        viewContainer = null;
    }
}
