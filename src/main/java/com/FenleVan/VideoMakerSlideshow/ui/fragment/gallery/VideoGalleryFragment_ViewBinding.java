/*
 * Connects VideoGalleryFragment's list and empty-state fields to their views in the inflated
 * layout, and clears both on unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment.gallery;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class VideoGalleryFragment_ViewBinding implements Unbinder {
  private VideoGalleryFragment target;

  @UiThread
  public VideoGalleryFragment_ViewBinding(VideoGalleryFragment target, View source) {
    this.target = target;

    // If either id is missing from source or holds another view type, findRequiredViewAsType
    // throws.
    target.recyclerVideoGallery = Utils.findRequiredViewAsType(source, R.id.recycler_video_gallery, "field 'recyclerVideoGallery'", RecyclerView.class);
    target.lineNoVideo = Utils.findRequiredViewAsType(source, R.id.line_no_video, "field 'lineNoVideo'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    VideoGalleryFragment target = this.target;
    // unbind may run only once; a repeat call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerVideoGallery = null;
    target.lineNoVideo = null;
  }
}
