/*
 * Binds the four annotated view fields of VideoTrimmerActivity from a source view in the
 * ButterKnife style. The constructor looks up each field by id and type, and unbind clears them.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class VideoTrimmerActivity_ViewBinding implements Unbinder {
  private VideoTrimmerActivity target;

  @UiThread
  public VideoTrimmerActivity_ViewBinding(VideoTrimmerActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the view is missing or of the wrong
    // type.
    target.tvTimeControl = Utils.findRequiredViewAsType(source, R.id.tvTimeControl, "field 'tvTimeControl'", TextView.class);
    target.seekBarTrimmer = Utils.findRequiredViewAsType(source, R.id.seek_bar_trimmer, "field 'seekBarTrimmer'", SeekBar.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.layoutAd = Utils.findRequiredViewAsType(source, R.id.linear_ad_video_trimmer, "field 'layoutAd'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoTrimmerActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTimeControl = null;
    target.seekBarTrimmer = null;
    target.tvDuration = null;
    target.layoutAd = null;
  }
}
