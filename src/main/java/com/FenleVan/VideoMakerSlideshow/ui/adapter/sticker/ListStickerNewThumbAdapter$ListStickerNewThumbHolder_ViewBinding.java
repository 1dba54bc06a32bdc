/*
 * Attaches the thumbnail holder's image field to the view with id imgSticker inside the item view,
 * and detaches it again on unbind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class ListStickerNewThumbAdapter$ListStickerNewThumbHolder_ViewBinding implements Unbinder {
  private ListStickerNewThumbAdapter.ListStickerNewThumbHolder target;

  @UiThread
  public ListStickerNewThumbAdapter$ListStickerNewThumbHolder_ViewBinding(
      ListStickerNewThumbAdapter.ListStickerNewThumbHolder target, View source) {
    this.target = target;

    // Throws with a message naming the field when the item layout lacks that id or the view there
    // is not an ImageView.
    target.imgSticker = Utils.findRequiredViewAsType(source, R.id.imgSticker, "field 'imgSticker'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListStickerNewThumbAdapter.ListStickerNewThumbHolder target = this.target;
    // Once target is nulled, any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSticker = null;
  }
}
