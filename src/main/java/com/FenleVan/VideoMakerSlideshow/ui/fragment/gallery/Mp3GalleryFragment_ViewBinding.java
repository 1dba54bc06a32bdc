/*
 * Connects the three view fields of Mp3GalleryFragment to their views in the inflated layout, and
 * clears them again on unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment.gallery;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class Mp3GalleryFragment_ViewBinding implements Unbinder {
  private Mp3GalleryFragment target;

  @UiThread
  public Mp3GalleryFragment_ViewBinding(Mp3GalleryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from source or holds a view of another
    // type, so the fragment's layout must contain all three views.
    target.recyclerMp3Gallery = Utils.findRequiredViewAsType(source, R.id.recycler_mp3_gallery, "field 'recyclerMp3Gallery'", RecyclerView.class);
    target.txtNoMp3 = Utils.findRequiredViewAsType(source, R.id.txt_no_mp3, "field 'txtNoMp3'", TextView.class);
    target.lineNoMp3 = Utils.findRequiredViewAsType(source, R.id.line_no_mp3, "field 'lineNoMp3'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    Mp3GalleryFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerMp3Gallery = null;
    target.txtNoMp3 = null;
    target.lineNoMp3 = null;
  }
}
