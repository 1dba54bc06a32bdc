package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * Binds TextActivity's views into its fields. Each ID must exist in the layout with the class
 * given.
 */
public class TextActivity_ViewBinding implements Unbinder {
  private TextActivity target;

  @UiThread
  public TextActivity_ViewBinding(TextActivity target, View source) {
    this.target = target;

    target.ivSaveFilter = Utils.a(source, R.id.iv_save_filter, "field 'ivSaveFilter'", ImageView.class);
    // Field names and IDs differ on several lines, such as linear_ad_text_screen and
    // ll_next_add_text. Renaming either one must keep these pairs intact.
    target.layoutAdText = Utils.a(source, R.id.linear_ad_text_screen, "field 'layoutAdText'", LinearLayout.class);
    target.llAddMoreText = Utils.a(source, R.id.ll_next_add_text, "field 'llAddMoreText'", LinearLayout.class);
    target.rlChooseText = Utils.a(source, R.id.rl_choose_text, "field 'rlChooseText'", RelativeLayout.class);
    target.rcChooseText = Utils.a(source, R.id.recycler_choose_text, "field 'rcChooseText'", RecyclerView.class);
    target.lnPlayVideoSticker = Utils.a(source, R.id.ln_play_video_sticker, "field 'lnPlayVideoSticker'", LinearLayout.class);
    // The sticker playback controls, meaning the play icon, the time labels and the seek bar, are
    // bound here as a group.
    target.mImgPlay = Utils.a(source, R.id.iv_play, "field 'mImgPlay'", ImageView.class);
    target.mTvTimeControl = Utils.a(source, R.id.tv_time_control_sticker, "field 'mTvTimeControl'", TextView.class);
    // Bound as a SeekBar, so the layout element must be a SeekBar or a subclass of it.
    target.mSeekBar = Utils.a(source, R.id.seek_bar_sticker, "field 'mSeekBar'", SeekBar.class);
    target.mTvTimeDuration = Utils.a(source, R.id.tv_duration_sticker, "field 'mTvTimeDuration'", TextView.class);
    target.llContainerDurationSticker = Utils.a(source, R.id.ll_container_duration_sticker, "field 'llContainerDurationSticker'", LinearLayout.class);
  }
}
