/*
 * Connects a SaveActivity's view fields to the views in a root view, and disconnects them later.
 * The constructor looks up each view by resource id through Utils.findRequiredViewAsType and
 * stores it in the matching field. unbind sets every one of those fields, and the stored target,
 * back to null. The constructor has to run before the activity reads any of these fields. unbind
 * can run only once, because a second call finds target already null and throws.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import lansatix.mediacontroller.ResizeSurfaceView;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class SaveActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs. After that it is null, which is how a repeated
   * unbind is detected.
   */
  private SaveActivity target;

  /**
   * Every lookup is required. If an id is missing from source, or its view is not the requested
   * class, Butter Knife throws, and the quoted field text is used only to build that error
   * message.
   */
  @UiThread
  public SaveActivity_ViewBinding(SaveActivity target, View source) {
    this.target = target;

    target.imgSaveBack = Utils.findRequiredViewAsType(source, R.id.img_save_back, "field 'imgSaveBack'", ImageView.class);
    target.imgyoutobe = Utils.findRequiredViewAsType(source, R.id.img_youtobe, "field 'imgyoutobe'", ImageView.class);
    target.imgSaveHome = Utils.findRequiredViewAsType(source, R.id.img_save_home, "field 'imgSaveHome'", ImageView.class);
    target.txtSaveFilePath = Utils.findRequiredViewAsType(source, R.id.txt_save_file_path, "field 'txtSaveFilePath'", TextView.class);
    target.txtSaveVideoHome = Utils.findRequiredViewAsType(source, R.id.txt_save_video_home, "field 'txtSaveVideoHome'", TextView.class);
    target.imgSaveShareFacebook = Utils.findRequiredViewAsType(source, R.id.img_save_share_facebook, "field 'imgSaveShareFacebook'", ImageView.class);
    target.lnSaveShareFacebook = Utils.findRequiredViewAsType(source, R.id.ln_save_share_facebook, "field 'lnSaveShareFacebook'", LinearLayout.class);
    target.imgSaveShareTwitter = Utils.findRequiredViewAsType(source, R.id.img_save_share_twitter, "field 'imgSaveShareTwitter'", ImageView.class);
    target.lnSaveShareTwitter = Utils.findRequiredViewAsType(source, R.id.ln_save_share_twitter, "field 'lnSaveShareTwitter'", LinearLayout.class);
    target.lnSaveHome = Utils.findRequiredViewAsType(source, R.id.ln_save_home, "field 'lnSaveHome'", LinearLayout.class);
    // Field names and resource ids do not always match (see also lnSaveShareGoogle with
    // ln_save_share_message). When renaming, change the id in this call, not the field name.
    target.txtZaloWeChat = Utils.findRequiredViewAsType(source, R.id.text_share_wechat_zalo, "field 'txtZaloWeChat'", TextView.class);
    target.lnSaveShareWechat = Utils.findRequiredViewAsType(source, R.id.ln_save_share_wechat, "field 'lnSaveShareWechat'", LinearLayout.class);
    target.imgSaveShareInstagram = Utils.findRequiredViewAsType(source, R.id.img_save_share_instagram, "field 'imgSaveShareInstagram'", ImageView.class);
    target.lnSaveShareInstagram = Utils.findRequiredViewAsType(source, R.id.ln_save_share_instagram, "field 'lnSaveShareInstagram'", LinearLayout.class);
    target.imgSaveShareMessenger = Utils.findRequiredViewAsType(source, R.id.img_save_share_messenger, "field 'imgSaveShareMessenger'", ImageView.class);
    target.lnSaveShareMessenger = Utils.findRequiredViewAsType(source, R.id.ln_save_share_messenger, "field 'lnSaveShareMessenger'", LinearLayout.class);
    target.imgSaveShareWhatsapp = Utils.findRequiredViewAsType(source, R.id.img_save_share_whatsapp, "field 'imgSaveShareWhatsapp'", ImageView.class);
    target.lnSaveShareWhatsapp = Utils.findRequiredViewAsType(source, R.id.ln_save_share_whatsapp, "field 'lnSaveShareWhatsapp'", LinearLayout.class);
    target.imgSaveShareGoogle = Utils.findRequiredViewAsType(source, R.id.img_save_share_google, "field 'imgSaveShareGoogle'", ImageView.class);
    target.lnSaveShareGoogle = Utils.findRequiredViewAsType(source, R.id.ln_save_share_message, "field 'lnSaveShareGoogle'", LinearLayout.class);
    target.imgSaveShareMore = Utils.findRequiredViewAsType(source, R.id.img_save_share_more, "field 'imgSaveShareMore'", ImageView.class);
    target.lnSaveShareMore = Utils.findRequiredViewAsType(source, R.id.ln_save_share_more, "field 'lnSaveShareMore'", LinearLayout.class);
    target.imgSaveFeatures = Utils.findRequiredViewAsType(source, R.id.img_save_features, "field 'imgSaveFeatures'", ImageView.class);
    target.rcvSaveAppAd = Utils.findRequiredViewAsType(source, R.id.rcv_save_app_ad, "field 'rcvSaveAppAd'", RecyclerView.class);
    target.lnSaveToolbarBack = Utils.findRequiredViewAsType(source, R.id.ln_save_toolbar_back, "field 'lnSaveToolbarBack'", LinearLayout.class);
    // ResizeSurfaceView comes from the mediacontroller library. The view in the layout must be
    // that class or a subclass, or the type check in the lookup fails.
    target.mVideoSurface = Utils.findRequiredViewAsType(source, R.id.videoSurface, "field 'mVideoSurface'", ResizeSurfaceView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoadingView'", ProgressBar.class);
    target.videoSurfaceContainer = Utils.findRequiredViewAsType(source, R.id.videoSurfaceContainer, "field 'videoSurfaceContainer'", FrameLayout.class);
    target.contentViewVideo = Utils.findRequiredViewAsType(source, R.id.save_video_container, "field 'contentViewVideo'", RelativeLayout.class);
    target.layoutAd = Utils.findRequiredViewAsType(source, R.id.layout_ad_save_video, "field 'layoutAd'", LinearLayout.class);
    target.img_save_mp3 = Utils.findRequiredViewAsType(source, R.id.img_save_mp3, "field 'img_save_mp3'", ImageView.class);
    target.txtSaveDescribe = Utils.findRequiredViewAsType(source, R.id.txt_save_describe, "field 'txtSaveDescribe'", TextView.class);
    target.layoutRate = Utils.findRequiredViewAsType(source, R.id.linear_rate_save, "field 'layoutRate'", LinearLayout.class);
  }

  /**
   * Releases the activity's view references so the activity no longer holds them after the binding
   * ends.
   */
  @Override
  public void unbind() {
    SaveActivity target = this.target;
    // Guards against a second unbind. It also catches a call made after a failed or
    // never-completed binding that left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first and the fields are then nulled through the local copy, so this
    // binding drops its own reference even if nulling a field fails.
    this.target = null;

    target.imgSaveBack = null;
    target.imgyoutobe = null;
    target.imgSaveHome = null;
    target.txtSaveFilePath = null;
    target.txtSaveVideoHome = null;
    target.imgSaveShareFacebook = null;
    target.lnSaveShareFacebook = null;
    target.imgSaveShareTwitter = null;
    target.lnSaveShareTwitter = null;
    target.lnSaveHome = null;
    target.txtZaloWeChat = null;
    target.lnSaveShareWechat = null;
    target.imgSaveShareInstagram = null;
    target.lnSaveShareInstagram = null;
    target.imgSaveShareMessenger = null;
    target.lnSaveShareMessenger = null;
    target.imgSaveShareWhatsapp = null;
    target.lnSaveShareWhatsapp = null;
    target.imgSaveShareGoogle = null;
    target.lnSaveShareGoogle = null;
    target.imgSaveShareMore = null;
    target.lnSaveShareMore = null;
    target.imgSaveFeatures = null;
    target.rcvSaveAppAd = null;
    target.lnSaveToolbarBack = null;
    target.mVideoSurface = null;
    target.mLoadingView = null;
    target.videoSurfaceContainer = null;
    target.contentViewVideo = null;
    target.layoutAd = null;
    target.img_save_mp3 = null;
    target.txtSaveDescribe = null;
    target.layoutRate = null;
  }
}
