/*
 * Looks up the name text view and the check marker view in a text choice row, stores both on the
 * holder, and clears both when unbound.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.text;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class TextChooseAdapter$TextChooseHolder_ViewBinding implements Unbinder {
  private TextChooseAdapter.TextChooseHolder target;

  @UiThread
  public TextChooseAdapter$TextChooseHolder_ViewBinding(TextChooseAdapter.TextChooseHolder target,
      View source) {
    this.target = target;

    target.txtNameTextEdit = Utils.findRequiredViewAsType(source, R.id.txt_name_text_edit, "field 'txtNameTextEdit'", TextView.class);
    // The check marker is bound as a plain View, so any view type with this id is accepted.
    target.viewCheckText = Utils.findRequiredView(source, R.id.view_check_text, "field 'viewCheckText'");
  }

  @Override
  public void unbind() {
    TextChooseAdapter.TextChooseHolder target = this.target;
    // Unbinding twice throws, since the first call drops target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNameTextEdit = null;
    target.viewCheckText = null;
  }
}
