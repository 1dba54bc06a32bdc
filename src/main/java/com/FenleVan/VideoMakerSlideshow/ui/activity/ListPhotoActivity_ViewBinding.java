/*
 * Binds ListPhotoActivity's two annotated fields, the ad container and the start button, to views
 * in its layout, and clears them in unbind. A lookup throws if its id is missing or has the wrong
 * type, and unbind throws if called twice.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class ListPhotoActivity_ViewBinding implements Unbinder {
  private ListPhotoActivity target;

  @UiThread
  public ListPhotoActivity_ViewBinding(ListPhotoActivity target, View source) {
    this.target = target;

    target.layoutAdDetail = Utils.findRequiredViewAsType(source, R.id.linear_ad_pick_img, "field 'layoutAdDetail'", LinearLayout.class);
    target.layoutStart = Utils.findRequiredViewAsType(source, R.id.linear_button_start, "field 'layoutStart'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ListPhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutAdDetail = null;
    target.layoutStart = null;
  }
}
