/*
 * Binds the views of an AnimationStickerAdapter holder. The constructor fills the name label from
 * the item view and sends clicks on the sticker container to the holder's onClickView. unbind
 * later releases the label and the click listener. The constructor has to run before unbind, and
 * each binding can be unbound once.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class AnimationStickerAdapter$AnimationStickerHolder_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind, and that null is how a second unbind call is detected.
   */
  private AnimationStickerAdapter.AnimationStickerHolder target;

  /**
   * Kept only so that unbind can remove the click listener it set here.
   */
  private View viewCtlAnimSticker;

  @UiThread
  public AnimationStickerAdapter$AnimationStickerHolder_ViewBinding(
      final AnimationStickerAdapter.AnimationStickerHolder target, View source) {
    this.target = target;

    View view;
    target.txtNameAnimSticker = Utils.findRequiredViewAsType(source, R.id.txt_name_anim_sticker, "field 'txtNameAnimSticker'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ctl_anim_sticker, "method 'onClickView'");
    viewCtlAnimSticker = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before doClick runs, so
    // onClickView sees one click per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimationStickerAdapter.AnimationStickerHolder target = this.target;
    // A second call throws here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNameAnimSticker = null;

    viewCtlAnimSticker.setOnClickListener(null);
    viewCtlAnimSticker = null;
  }
}
