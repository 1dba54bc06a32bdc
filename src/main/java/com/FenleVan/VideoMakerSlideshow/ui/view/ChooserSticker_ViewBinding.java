package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * Binds the sticker panel's tab strip, done icon, pager, container and done button to the view's
 * fields by layout id; each lookup names the field it fills.
 */
public class ChooserSticker_ViewBinding implements Unbinder {
  private ChooserSticker target;

  @UiThread
  public ChooserSticker_ViewBinding(ChooserSticker target, View source) {
    this.target = target;

    target.tabSticker = Utils.a(source, R.id.header_tab_sticker, "field 'tabSticker'", NewVideoTabIconIndicator.class);
    target.iconDone = Utils.a(source, R.id.image_done_sticker, "field 'iconDone'", ImageView.class);
    target.viewPager = Utils.a(source, R.id.pager_sticker, "field 'viewPager'", ViewPager.class);
    target.layoutSticker = Utils.a(source, R.id.linear_container_sticker, "field 'layoutSticker'", LinearLayout.class);
    target.buttonDone = Utils.a(source, R.id.linear_sticker_done, "field 'buttonDone'", RelativeLayout.class);
  }
}
