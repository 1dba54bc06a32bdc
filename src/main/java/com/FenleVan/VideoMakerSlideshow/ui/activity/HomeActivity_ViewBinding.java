/*
 * Connects HomeActivity's view fields to the views of its inflated layout and releases them again.
 * The constructor looks up each view by resource id inside the given source view and assigns it,
 * cast to the declared widget type, to the matching field on the activity. unbind later sets the
 * same fields back to null. The binding holds the activity reference between the two calls, so
 * unbind can run only once per construction, and the field lists in both methods must be kept in
 * step.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * Implements ButterKnife's Unbinder so the activity can keep this object and release all its views
 * later through one unbind call.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; it is null afterwards, and that null is what marks the
   * bindings as cleared.
   */
  private HomeActivity target;

  /**
   * Must run on the UI thread because it reads the view hierarchy. Every lookup is required: if an
   * id is missing from source or the view has another type, ButterKnife's Utils throws and names
   * the field from the description string. A layout change that drops or retypes one of these
   * views therefore fails here at bind time, not later with a null field.
   */
  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // The third argument only feeds the error message; the id and class must match the layout,
    // e.g. iv_header_ads has to be an ImageView for this cast to succeed.
    target.ivHeaderAds = Utils.findRequiredViewAsType(source, R.id.iv_header_ads, "field 'ivHeaderAds'", ImageView.class);
    target.btnAddMain = Utils.findRequiredViewAsType(source, R.id.btn_main_add, "field 'btnAddMain'", ImageView.class);
    target.imgTopLeftIcon = Utils.findRequiredViewAsType(source, R.id.icon_main_options, "field 'imgTopLeftIcon'", ImageView.class);
    target.ivSettingHeader = Utils.findRequiredViewAsType(source, R.id.iv_setting_header, "field 'ivSettingHeader'", ImageView.class);
    target.imgApp2 = Utils.findRequiredViewAsType(source, R.id.image_menu_ad_bottom, "field 'imgApp2'", ImageView.class);
    target.buttonVideoMaker = Utils.findRequiredViewAsType(source, R.id.linear_button_maker, "field 'buttonVideoMaker'", LinearLayout.class);
    target.ivMaker = Utils.findRequiredViewAsType(source, R.id.iv_Maker, "field 'ivMaker'", ImageView.class);
    target.ivEditor = Utils.findRequiredViewAsType(source, R.id.iv_Editor, "field 'ivEditor'", ImageView.class);
    target.imgHomeTrimmer = Utils.findRequiredViewAsType(source, R.id.img_home_trimmer, "field 'imgHomeTrimmer'", ImageView.class);
    target.imgHomeJoiner = Utils.findRequiredViewAsType(source, R.id.img_home_joiner, "field 'imgHomeJoiner'", ImageView.class);
    target.imgHomeMp3 = Utils.findRequiredViewAsType(source, R.id.img_home_mp3, "field 'imgHomeMp3'", ImageView.class);
    target.imgHomeRateUs = Utils.findRequiredViewAsType(source, R.id.img_home_rate_us, "field 'imgHomeRateUs'", ImageView.class);
    target.imgbannermain = Utils.findRequiredViewAsType(source, R.id.img_banner_main, "field 'imgbannermain'", ImageView.class);
    target.iconmaingallery = Utils.findRequiredViewAsType(source, R.id.icon_main_gallery, "field 'iconmaingallery'", ImageView.class);
    target.layoutAdTop = Utils.findRequiredViewAsType(source, R.id.linear_ad_menu, "field 'layoutAdTop'", LinearLayout.class);
    target.btnmainaddl = Utils.findRequiredViewAsType(source, R.id.btn_main_add_l, "field 'btnmainaddl'", LinearLayout.class);
    target.layoutAdBottom = Utils.findRequiredViewAsType(source, R.id.linear_ad_menu_bottom, "field 'layoutAdBottom'", LinearLayout.class);
    // The drawer is bound like any other view; if drawer_layout stops being a DrawerLayout in the
    // layout, binding fails for the whole activity.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.layoutMenuLeft = Utils.findRequiredViewAsType(source, R.id.layoutMenuLeft, "field 'layoutMenuLeft'", LinearLayout.class);
    target.layoutAdMenuLeft = Utils.findRequiredViewAsType(source, R.id.layoutAdMenuLeft, "field 'layoutAdMenuLeft'", LinearLayout.class);
    target.btnBackMenuLeft = Utils.findRequiredViewAsType(source, R.id.btnBackLeft, "field 'btnBackMenuLeft'", LinearLayout.class);
    target.btnmaingallery = Utils.findRequiredViewAsType(source, R.id.btn_main_gallery, "field 'btnmaingallery'", LinearLayout.class);
    target.rootTitle = Utils.findRequiredViewAsType(source, R.id.root_title_bar_left, "field 'rootTitle'", RelativeLayout.class);
    target.btnStoreMenuLeft = Utils.findRequiredViewAsType(source, R.id.btnHomeLeft, "field 'btnStoreMenuLeft'", TextView.class);
    target.txtAdTop = Utils.findRequiredViewAsType(source, R.id.text_ad_top, "field 'txtAdTop'", TextView.class);
    target.lnSetting = Utils.findRequiredViewAsType(source, R.id.ll_setting_header, "field 'lnSetting'", LinearLayout.class);
    // These RecyclerViews are only located here; their adapters and layout managers have to be set
    // by the activity after binding.
    target.rclStickerNew = Utils.findRequiredViewAsType(source, R.id.recycler_sticker_new, "field 'rclStickerNew'", RecyclerView.class);
    target.rclThemeNew = Utils.findRequiredViewAsType(source, R.id.recycler_theme_new, "field 'rclThemeNew'", RecyclerView.class);
    target.rclYourMightLike = Utils.findRequiredViewAsType(source, R.id.recycler_your_might_like, "field 'rclYourMightLike'", RecyclerView.class);
    target.llNewTheme = Utils.findRequiredViewAsType(source, R.id.ll_new_theme, "field 'llNewTheme'", LinearLayout.class);
    target.llNewSticker = Utils.findRequiredViewAsType(source, R.id.ll_new_sticker, "field 'llNewSticker'", LinearLayout.class);
    target.btnMoreApps = Utils.findRequiredViewAsType(source, R.id.text_btn_more_apps, "field 'btnMoreApps'", TextView.class);
    target.llYourMightLike = Utils.findRequiredViewAsType(source, R.id.ll_your_might_like, "field 'llYourMightLike'", LinearLayout.class);
    target.rootBannerTop = Utils.findRequiredViewAsType(source, R.id.relative_root_top_menu, "field 'rootBannerTop'", RelativeLayout.class);
    target.viewPagerMenu = Utils.findRequiredViewAsType(source, R.id.viewpager_menu_top, "field 'viewPagerMenu'", ViewPager.class);
    target.txtTextJoiner = Utils.findRequiredViewAsType(source, R.id.txt_text_joiner, "field 'txtTextJoiner'", TextView.class);
    target.txtTrimmer = Utils.findRequiredViewAsType(source, R.id.txt_trimmer, "field 'txtTrimmer'", TextView.class);
    target.txtVideoToMp3 = Utils.findRequiredViewAsType(source, R.id.txt_video_to_mp3, "field 'txtVideoToMp3'", TextView.class);
    target.tvheadermenu = Utils.findRequiredViewAsType(source, R.id.tv_header_menu, "field 'tvheadermenu'", TextView.class);
    target.txtRateUs = Utils.findRequiredViewAsType(source, R.id.txt_rate_us, "field 'txtRateUs'", TextView.class);
  }

  /**
   * Clears every field bound in the constructor so the activity no longer keeps the view tree
   * reachable after it is torn down.
   */
  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops the binding's own reference first, then uses the local copy to clear the activity's
    // fields.
    this.target = null;

    // Any field added to the constructor needs a matching null assignment in this list, or that
    // view stays referenced after unbind.
    target.ivHeaderAds = null;
    target.btnAddMain = null;
    target.imgTopLeftIcon = null;
    target.ivSettingHeader = null;
    target.imgApp2 = null;
    target.buttonVideoMaker = null;
    target.ivMaker = null;
    target.ivEditor = null;
    target.imgHomeTrimmer = null;
    target.imgHomeJoiner = null;
    target.imgHomeMp3 = null;
    target.imgHomeRateUs = null;
    target.imgbannermain = null;
    target.iconmaingallery = null;
    target.layoutAdTop = null;
    target.btnmainaddl = null;
    target.layoutAdBottom = null;
    target.mDrawerLayout = null;
    target.layoutMenuLeft = null;
    target.layoutAdMenuLeft = null;
    target.btnBackMenuLeft = null;
    target.btnmaingallery = null;
    target.rootTitle = null;
    target.btnStoreMenuLeft = null;
    target.txtAdTop = null;
    target.lnSetting = null;
    target.rclStickerNew = null;
    target.rclThemeNew = null;
    target.rclYourMightLike = null;
    target.llNewTheme = null;
    target.llNewSticker = null;
    target.btnMoreApps = null;
    target.llYourMightLike = null;
    target.rootBannerTop = null;
    target.viewPagerMenu = null;
    target.txtTextJoiner = null;
    target.txtTrimmer = null;
    target.txtVideoToMp3 = null;
    target.tvheadermenu = null;
    target.txtRateUs = null;
  }
}
