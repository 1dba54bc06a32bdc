/*
 * Settings screen. It shows the storage folder, rate and share labels built from the app name, and
 * a version string, and it routes every tappable row to one onClick that chooses an action by view
 * id. BaseActivity calls the getLayoutId, initViews and initData hooks, and
 * SettingActivity_ViewBinding fills the @BindView fields. The actions finish the screen, open
 * links or the Play Store page, start a share, open a Facebook page with a browser fallback, or
 * build a feedback email.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import lansatix.util.DeviceUtils;
import lansatix.util.ShareUtils;
import lansatix.util.ToastUtils;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

  @BindView(R.id.img_photo_editor_back)
  ImageView imgPhotoEditorBack;
  @BindView(R.id.rl_photo_editor_back)
  LinearLayout rlPhotoEditorBack;

  @BindView(R.id.txt_setting_privacy)
  TextView txtSettingPrivacy;
  @BindView(R.id.btnSaveModeSetting)
  LinearLayout btnSaveModeSetting;
  @BindView(R.id.pathSavePhoto)
  TextView pathSavePhoto;
  @BindView(R.id.txtShareSetting)
  TextView txtShareSetting;
  @BindView(R.id.btnCheckUpdateSetting)
  TextView btnCheckUpdateSetting;
  @BindView(R.id.txtRateSetting)
  TextView txtRateSetting;
  @BindView(R.id.txtSaveModeSetting)
  TextView txtSaveModeSetting;
  @BindView(R.id.txt_setting_send_feedback)
  TextView txtSettingSendFeedback;
  @BindView(R.id.btnFollowFacebookSetting)
  LinearLayout btnFollowFacebookSetting;
  @BindView(R.id.txtCurrentVersionSetting)
  TextView txtCurrentVersionSetting;

  @Override
  public int getLayoutId() {
    return R.layout.activity_layout_setting;
  }

  @Override
  protected void initViews() {
    scaleViewToWidth(imgPhotoEditorBack,13,23);
  }

  @Override
  protected void initData() {
    // Displays StoragePaths.baseDir unchanged as the save location.
    String savePhotoPathText = StoragePaths.baseDir;
    pathSavePhoto.setText(savePhotoPathText);

    // The format string's placeholder takes the app name, which is read from the com.wang.avi.R
    // resources rather than this app's R.
    String rate = String.format(getString(R.string.text_setting_rate_app),getString(com.wang.avi.R.string.app_name));
    txtRateSetting.setText(rate);

    String  share = String.format(getString(R.string.text_setting_share_app),getString(com.wang.avi.R.string.app_name));
    txtShareSetting.setText(share);

    // The literal "1.3" is repeated in the feedback email body, so a version bump must change both
    // places.
    String version="1.3";
    String currentVersion = String.format(getString(R.string.text_setting_current_version),version );
    txtCurrentVersionSetting.setText(currentVersion);

    btnSaveModeSetting.setOnClickListener(this);
    txtSettingPrivacy.setOnClickListener(this);
    txtRateSetting.setOnClickListener(this);
    txtSettingSendFeedback.setOnClickListener(this);
    txtShareSetting.setOnClickListener(this);
    btnFollowFacebookSetting.setOnClickListener(this);
    btnCheckUpdateSetting.setOnClickListener(this);
    rlPhotoEditorBack.setOnClickListener(this);

  // The back row also gets a custom touch handler. It calls onClick with the same view, so the
  // rl_photo_editor_back case runs and finishes the activity.
  DeviceUtils.setOnCustomClick(rlPhotoEditorBack, (v, event) -> onEditorBackTouch(v, event));
  }

  /**
   * Ignores the MotionEvent and treats any callback from setOnCustomClick as a click.
   */
  private void onEditorBackTouch(View v, MotionEvent event){
    onClick(v);
  }

  @Override
  public void onClick(View v) {
    // Picks the action from the clicked view's id. Ids with no case, such as btnSaveModeSetting,
    // fall through with no action.
    switch (v.getId()) {
      case R.id.rl_photo_editor_back:
        finish();
        break;
      case R.id.txt_setting_privacy:
        DeviceUtils.openUrl(this, "http://bit.ly/privacy-example");
        break;
      // Both "check update" and "rate" open the Play Store page for this app's own package name.
      case R.id.btnCheckUpdateSetting:
        DeviceUtils.openPlayStore(this, getPackageName());
        break;
      case R.id.txtShareSetting:
        // The shared link is the public Play Store details URL with the runtime package name
        // appended.
        DeviceUtils.openAppShareLink(this, "https://play.google.com/store/apps/details?id=" + getPackageName(), true);
        break;
      case R.id.btnFollowFacebookSetting:
        try {
          Intent faceBookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
          startActivity(faceBookIntent);

        } catch (ActivityNotFoundException e) {
          // No Facebook app installed: open the page in a browser instead
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));
        }
        break;
      case R.id.txtRateSetting:
        DeviceUtils.openPlayStore(this, getPackageName());
        break;
      case R.id.txt_setting_send_feedback:
        // Despite its name, showDefaultInterstitial builds the feedback email.
        showDefaultInterstitial();
        break;
    }
  }


  /**
   * Builds a subject from the app name and package name, then a body with a separated block that
   * lists the device model, version and device id. It passes these to ShareUtils to open an email
   * draft. Any exception during this work is printed and shown to the user as the
   * install_application_email toast.
   */
  private void showDefaultInterstitial() {
    try {
      String feedBackSubject = getString(R.string.email_feedback_subject, getString(com.wang.avi.R.string.app_name), this.getPackageName());
      String phoneModel = Build.MODEL;
      String deviceId = String.valueOf(DeviceUtils.getDeviceId());

      // The leading blank lines come before the separator lines that frame the app text and device
      // details.
      String feedBackBody = "\n\n\n\n" + "-------------------------------" + "\n" + getString(R.string.email_feedback_body,getString(com.wang.avi.R.string.app_name))
              + "\n" + "-------------------------------" + "\n" + getString(R.string.email_feedback_sent_from, phoneModel, "1.3", deviceId);

      String supportEmail = "feedback@app.example";
      ShareUtils.getInstance().sendEmail(SettingActivity.this, new String[]{supportEmail}, feedBackSubject, feedBackBody);
    } catch (Exception e) {
      e.printStackTrace();
      ToastUtils.show(getString(R.string.install_application_email));
    }
  }
}
