/*
 * Connects SettingActivity's twelve @BindView fields to views found by id in the given root view.
 * unbind sets all twelve fields and the stored target back to null. Each lookup requires its view
 * to exist with the declared class, or Butter Knife throws while binding. unbind is marked
 * @CallSuper, so any subclass that overrides it must call this version. It can be called only
 * once, because a second call throws.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind. The null check in unbind relies on this.
   */
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    target.imgPhotoEditorBack = Utils.findRequiredViewAsType(source, R.id.img_photo_editor_back, "field 'imgPhotoEditorBack'", ImageView.class);
    target.rlPhotoEditorBack = Utils.findRequiredViewAsType(source, R.id.rl_photo_editor_back, "field 'rlPhotoEditorBack'", LinearLayout.class);
    // This binds the label view only. SettingActivity attaches listeners to btnSaveModeSetting and
    // the other rows, not to this TextView.
    target.txtSaveModeSetting = Utils.findRequiredViewAsType(source, R.id.txtSaveModeSetting, "field 'txtSaveModeSetting'", TextView.class);
    target.btnSaveModeSetting = Utils.findRequiredViewAsType(source, R.id.btnSaveModeSetting, "field 'btnSaveModeSetting'", LinearLayout.class);
    target.pathSavePhoto = Utils.findRequiredViewAsType(source, R.id.pathSavePhoto, "field 'pathSavePhoto'", TextView.class);
    target.txtSettingPrivacy = Utils.findRequiredViewAsType(source, R.id.txt_setting_privacy, "field 'txtSettingPrivacy'", TextView.class);
    target.txtRateSetting = Utils.findRequiredViewAsType(source, R.id.txtRateSetting, "field 'txtRateSetting'", TextView.class);
    target.txtSettingSendFeedback = Utils.findRequiredViewAsType(source, R.id.txt_setting_send_feedback, "field 'txtSettingSendFeedback'", TextView.class);
    target.txtShareSetting = Utils.findRequiredViewAsType(source, R.id.txtShareSetting, "field 'txtShareSetting'", TextView.class);
    target.btnFollowFacebookSetting = Utils.findRequiredViewAsType(source, R.id.btnFollowFacebookSetting, "field 'btnFollowFacebookSetting'", LinearLayout.class);
    target.btnCheckUpdateSetting = Utils.findRequiredViewAsType(source, R.id.btnCheckUpdateSetting, "field 'btnCheckUpdateSetting'", TextView.class);
    target.txtCurrentVersionSetting = Utils.findRequiredViewAsType(source, R.id.txtCurrentVersionSetting, "field 'txtCurrentVersionSetting'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind, or one after target was cleared, throws IllegalStateException instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field through the local copy so the activity stops holding views after unbind.
    target.imgPhotoEditorBack = null;
    target.rlPhotoEditorBack = null;
    target.txtSaveModeSetting = null;
    target.btnSaveModeSetting = null;
    target.pathSavePhoto = null;
    target.txtSettingPrivacy = null;
    target.txtRateSetting = null;
    target.txtSettingSendFeedback = null;
    target.txtShareSetting = null;
    target.btnFollowFacebookSetting = null;
    target.btnCheckUpdateSetting = null;
    target.txtCurrentVersionSetting = null;
  }
}
