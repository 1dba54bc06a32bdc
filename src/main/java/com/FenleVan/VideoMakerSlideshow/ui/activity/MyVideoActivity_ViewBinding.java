/*
 * Binds MyVideoActivity's four view fields by id and forwards clicks on the back container to its
 * onClick. unbind undoes both, clearing the fields and removing the listener.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class MyVideoActivity_ViewBinding implements Unbinder {
  private MyVideoActivity target;

  /**
   * Kept so unbind can remove the click listener from the back container.
   */
  private View backGalleryView;

  @UiThread
  public MyVideoActivity_ViewBinding(final MyVideoActivity target, View source) {
    this.target = target;

    View view;
    target.ivBackMyVideo = Utils.findRequiredViewAsType(source, R.id.iv_back_my_video, "field 'ivBackMyVideo'", ImageView.class);
    target.rlToolbarGallery = Utils.findRequiredViewAsType(source, R.id.rl_toolbar_gallery, "field 'rlToolbarGallery'", RelativeLayout.class);
    target.tabGallery = Utils.findRequiredViewAsType(source, R.id.tabs_gallery, "field 'tabGallery'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    // The message names onClick, so a missing view reports which binding failed.
    view = Utils.findRequiredView(source, R.id.ln_back_gallery, "method 'onClick'");
    backGalleryView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not call
    // onBackPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyVideoActivity target = this.target;
    // Throws on a second unbind, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackMyVideo = null;
    target.rlToolbarGallery = null;
    target.tabGallery = null;
    target.viewpager = null;

    // Removing the listener stops a later click from reaching the released activity.
    backGalleryView.setOnClickListener(null);
    backGalleryView = null;
  }
}
