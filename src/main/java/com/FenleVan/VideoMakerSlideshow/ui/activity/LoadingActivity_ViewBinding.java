/*
 * Connects LoadingActivity's two view fields to views found by id in the given root, and clears
 * them again on unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingActivity_ViewBinding implements Unbinder {
  private LoadingActivity target;

  @UiThread
  public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or of another type, naming the field in the message.
    target.imageSlash = Utils.findRequiredViewAsType(source, R.id.image_splash_image, "field 'imageSlash'", ImageView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.aviLoadingMenu, "field 'loading'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoadingActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageSlash = null;
    target.loading = null;
  }
}
