/*
 * Connects eleven TextActivity fields to views found by id in the given root view, and sets them
 * back to null on unbind. No click listeners are attached here, so TextActivity must wire any
 * interaction itself. Each lookup throws during binding if the id is missing or the view is not
 * the requested class. unbind is marked @CallSuper and may be called only once, because a second
 * call finds target null and throws.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class TextActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only while bound. A null value is how unbind detects that bindings were
   * already cleared.
   */
  private TextActivity target;

  @UiThread
  public TextActivity_ViewBinding(TextActivity target, View source) {
    this.target = target;

    target.ivSaveFilter = Utils.findRequiredViewAsType(source, R.id.iv_save_filter, "field 'ivSaveFilter'", ImageView.class);
    // Several resource ids differ from the field names (for example linear_ad_text_screen and
    // ll_next_add_text). When editing, pair each field with the id shown in its call, not with its
    // name.
    target.layoutAdText = Utils.findRequiredViewAsType(source, R.id.linear_ad_text_screen, "field 'layoutAdText'", LinearLayout.class);
    target.llAddMoreText = Utils.findRequiredViewAsType(source, R.id.ll_next_add_text, "field 'llAddMoreText'", LinearLayout.class);
    target.rlChooseText = Utils.findRequiredViewAsType(source, R.id.rl_choose_text, "field 'rlChooseText'", RelativeLayout.class);
    target.rcChooseText = Utils.findRequiredViewAsType(source, R.id.recycler_choose_text, "field 'rcChooseText'", RecyclerView.class);
    target.lnPlayVideoSticker = Utils.findRequiredViewAsType(source, R.id.ln_play_video_sticker, "field 'lnPlayVideoSticker'", LinearLayout.class);
    target.mImgPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mImgPlay'", ImageView.class);
    target.mTvTimeControl = Utils.findRequiredViewAsType(source, R.id.tv_time_control_sticker, "field 'mTvTimeControl'", TextView.class);
    // The view with id seek_bar_sticker must be a SeekBar or a subclass, or the typed lookup
    // fails.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar_sticker, "field 'mSeekBar'", SeekBar.class);
    target.mTvTimeDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration_sticker, "field 'mTvTimeDuration'", TextView.class);
    target.llContainerDurationSticker = Utils.findRequiredViewAsType(source, R.id.ll_container_duration_sticker, "field 'llContainerDurationSticker'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextActivity target = this.target;
    // A repeated unbind throws IllegalStateException instead of nulling the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled on the local copy after this.target is cleared, so both the binding
    // and the activity drop their view references.
    target.ivSaveFilter = null;
    target.layoutAdText = null;
    target.llAddMoreText = null;
    target.rlChooseText = null;
    target.rcChooseText = null;
    target.lnPlayVideoSticker = null;
    target.mImgPlay = null;
    target.mTvTimeControl = null;
    target.mSeekBar = null;
    target.mTvTimeDuration = null;
    target.llContainerDurationSticker = null;
  }
}
