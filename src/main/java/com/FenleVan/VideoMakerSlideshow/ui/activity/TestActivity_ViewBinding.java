/*
 * Connects TestActivity's two buttons by id and gives each one a DebouncingOnClickListener that
 * forwards to onSuccess or onFailed. It keeps the two clicked views in fields so that unbind can
 * remove those listeners and also set the activity's fields and target back to null. unbind may
 * run only once, because a second call throws.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class TestActivity_ViewBinding implements Unbinder {
  private TestActivity target;

  /**
   * These views are kept so unbind can clear their listeners. The anonymous listeners capture the
   * activity.
   */
  private View successView;
  private View failedView;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    View view;
    // Looks up the view once and then casts it, so the same View instance is used for the field
    // and for the listener.
    view = Utils.findRequiredView(source, R.id.btnSuccess, "field 'btnSuccess' and method 'onSuccess'");
    target.btnSuccess = Utils.castView(view, R.id.btnSuccess, "field 'btnSuccess'", Button.class);
    successView = view;
    // DebouncingOnClickListener comes from Butter Knife. It drops a click that arrives while an
    // earlier click is still pending, so rapid double taps call onSuccess only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // This calls the target captured from the constructor parameter, not the field. That is
        // why unbind must remove the listener and not only clear this.target.
        target.onSuccess(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFailed, "field 'btnFailed' and method 'onFailed'");
    target.btnFailed = Utils.castView(view, R.id.btnFailed, "field 'btnFailed'", Button.class);
    failedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFailed(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSuccess = null;
    target.btnFailed = null;

    // Removing the listener drops the view's reference to the activity. Without this, the activity
    // would stay reachable through the button after unbind.
    successView.setOnClickListener(null);
    successView = null;
    failedView.setOnClickListener(null);
    failedView = null;
  }
}
