/*
 * Fills the six view fields of an AppFeatureAdapter holder from its item view, and unbind sets
 * them back to null; no click handling is wired here. Every lookup is required, so an item layout
 * without one of these ids, or with a view of another type, makes construction fail. unbind may
 * run once; a second call throws because target is already null.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class AppFeatureAdapter$AppFeatureHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is recognised.
   */
  private AppFeatureAdapter.AppFeatureHolder target;

  @UiThread
  public AppFeatureAdapter$AppFeatureHolder_ViewBinding(AppFeatureAdapter.AppFeatureHolder target,
      View source) {
    this.target = target;

    target.imgAppIcon = Utils.findRequiredViewAsType(source, R.id.img_app_icon, "field 'imgAppIcon'", ImageView.class);
    target.txtAppName = Utils.findRequiredViewAsType(source, R.id.txt_app_name, "field 'txtAppName'", TextView.class);
    target.txtAppDescribe = Utils.findRequiredViewAsType(source, R.id.txt_app_describe, "field 'txtAppDescribe'", TextView.class);
    target.txtAppAd = Utils.findRequiredViewAsType(source, R.id.txt_app_ad, "field 'txtAppAd'", TextView.class);
    target.imgDownload = Utils.findRequiredViewAsType(source, R.id.img_download, "field 'imgDownload'", ImageView.class);
    // The row container is bound like the other views even though nothing here attaches a listener
    // to it.
    target.rlItemAppFeature = Utils.findRequiredViewAsType(source, R.id.rl_item_app_feature, "field 'rlItemAppFeature'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppFeatureAdapter.AppFeatureHolder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgAppIcon = null;
    target.txtAppName = null;
    target.txtAppDescribe = null;
    target.txtAppAd = null;
    target.imgDownload = null;
    target.rlItemAppFeature = null;
  }
}
