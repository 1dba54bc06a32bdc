/*
 * Connects the five view fields of ChooserSticker to their views in the inflated sticker layout,
 * and clears them all on unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class ChooserSticker_ViewBinding implements Unbinder {
  private ChooserSticker target;

  @UiThread
  public ChooserSticker_ViewBinding(ChooserSticker target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source or is bound to another view type. The
    // layout passed in must therefore contain the tab strip, done icon, pager, container and done
    // button.
    target.tabSticker = Utils.findRequiredViewAsType(source, R.id.header_tab_sticker, "field 'tabSticker'", NewVideoTabIconIndicator.class);
    target.iconDone = Utils.findRequiredViewAsType(source, R.id.image_done_sticker, "field 'iconDone'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_sticker, "field 'viewPager'", ViewPager.class);
    target.layoutSticker = Utils.findRequiredViewAsType(source, R.id.linear_container_sticker, "field 'layoutSticker'", LinearLayout.class);
    target.buttonDone = Utils.findRequiredViewAsType(source, R.id.linear_sticker_done, "field 'buttonDone'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooserSticker target = this.target;
    // Bindings can be cleared only once. A second call finds target null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabSticker = null;
    target.iconDone = null;
    target.viewPager = null;
    target.layoutSticker = null;
    target.buttonDone = null;
  }
}
