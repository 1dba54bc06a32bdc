/*
 * Links a sticker list holder to its item layout: the constructor finds the required image view in
 * the item view and stores it on the holder, and unbind clears that field and this object's
 * reference to the holder.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class ListStickerNewAdapter$ListStickerNewHolder_ViewBinding implements Unbinder {
  private ListStickerNewAdapter.ListStickerNewHolder target;

  @UiThread
  public ListStickerNewAdapter$ListStickerNewHolder_ViewBinding(
      ListStickerNewAdapter.ListStickerNewHolder target, View source) {
    this.target = target;

    target.imgSticker = Utils.findRequiredViewAsType(source, R.id.imgSticker, "field 'imgSticker'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListStickerNewAdapter.ListStickerNewHolder target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of passing
    // quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgSticker = null;
  }
}
