/*
 * Binds DialogRenderVideo's views for ButterKnife. The constructor looks up each id in the
 * inflated layout, casts it and stores it straight into the dialog's fields, and gives four
 * clickable views debounced listeners that all forward to onclickView. It keeps those four views
 * so that unbind can clear their listeners, and unbind then nulls every field it set. Each
 * instance can be unbound only once, since a second unbind throws.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.ramijemli.percentagechartview.PercentageChartView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogRenderVideo_ViewBinding implements Unbinder {
	/**
	 * Cleared by unbind; null marks the bindings as already released.
	 */
	private DialogRenderVideo target;
	/**
	 * The four views that carry click listeners, held only so unbind can detach them.
	 */
	private View waitRenderView;
	private View cancelDialogView;
	private View renderErrorView;
	private View cancelRenderView;

	@UiThread
	public DialogRenderVideo_ViewBinding(final DialogRenderVideo target, View view) {
		this.target = target;
		target.txtStayRenderingError = Utils.findRequiredViewAsType(view, R.id.txt_stay_rendering_error, "field 'txtStayRenderingError'", TextView.class);
		target.txtRenderYourVideo = Utils.findRequiredViewAsType(view, R.id.txt_render_your_video, "field 'txtRenderYourVideo'", TextView.class);
		target.txtRenderingRenderActivity = Utils.findRequiredViewAsType(view, R.id.txt_rendering_render_activity, "field 'txtRenderingRenderActivity'", TextView.class);
		target.txtPercentRender = Utils.findRequiredViewAsType(view, R.id.txt_percent_render, "field 'txtPercentRender'", GradientTextView.class);
		target.progressPercentRender = Utils.findRequiredViewAsType(view, R.id.progress_percent_render, "field 'progressPercentRender'", PercentageChartView.class);
		target.txtStayRendering = Utils.findRequiredViewAsType(view, R.id.txt_stay_rendering, "field 'txtStayRendering'", TextView.class);
		target.linearAdRender = Utils.findRequiredViewAsType(view, R.id.linear_ad_render_dialog, "field 'linearAdRender'", LinearLayout.class);
		// Looked up as a plain view first, so the same object both fills the field and receives
		// the click listener.
		View view2 = Utils.findRequiredView(view, R.id.linear_render_cancel, "field 'layoutCancel' and method 'onclickView'");
		target.layoutCancel = Utils.castView(view2, R.id.linear_render_cancel, "field 'layoutCancel'", LinearLayout.class);
		this.cancelRenderView = view2;
		// Debounced to collapse rapid repeat taps; the dialog uses the view's id to choose the
		// action.
		view2.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onclickView(v);
			}
		});
		target.imgCancelRender = Utils.findRequiredViewAsType(view, R.id.image_cancel_render, "field 'imgCancelRender'", ImageView.class);
		target.layoutTransparentRender = Utils.findRequiredView(view, R.id.layout_transparent_render, "field 'layoutTransparentRender'");
		target.layoutViewAlert = Utils.findRequiredView(view, R.id.layout_view_alert, "field 'layoutViewAlert'");
		target.txtStillCancelRender = Utils.findRequiredViewAsType(view, R.id.txt_still_cancel_render, "field 'txtStillCancelRender'", TextView.class);
		// The wait, confirm-cancel and error texts follow the same pattern, each forwarding to
		// onclickView.
		View view3 = Utils.findRequiredView(view, R.id.txt_wait_render_dialog, "field 'txtWaitRenderDialog' and method 'onclickView'");
		target.txtWaitRenderDialog = Utils.castView(view3, R.id.txt_wait_render_dialog, "field 'txtWaitRenderDialog'", TextView.class);
		this.waitRenderView = view3;
		view3.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onclickView(v);
			}
		});
		View view4 = Utils.findRequiredView(view, R.id.txt_cancel_render_dialog, "field 'txtCancelRenderDialog' and method 'onclickView'");
		target.txtCancelRenderDialog = Utils.castView(view4, R.id.txt_cancel_render_dialog, "field 'txtCancelRenderDialog'", TextView.class);
		this.cancelDialogView = view4;
		view4.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onclickView(v);
			}
		});
		View view5 = Utils.findRequiredView(view, R.id.txt_render_error, "field 'txtRenderError' and method 'onclickView'");
		target.txtRenderError = Utils.castView(view5, R.id.txt_render_error, "field 'txtRenderError'", TextView.class);
		this.renderErrorView = view5;
		view5.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onclickView(v);
			}
		});
		target.llAlertRenderActivity = Utils.findRequiredViewAsType(view, R.id.ll_alert_render_activity, "field 'llAlertRenderActivity'", LinearLayout.class);
		target.imgEmojiAlertRender = Utils.findRequiredViewAsType(view, R.id.img_emoji_alert_render, "field 'imgEmojiAlertRender'", ImageView.class);
		target.layoutAlertRender = Utils.findRequiredViewAsType(view, R.id.layout_alert_render, "field 'layoutAlertRender'", RelativeLayout.class);
		target.rlRender = Utils.findRequiredViewAsType(view, R.id.rl_render, "field 'rlRender'", RelativeLayout.class);
	}

	@Override
	public void unbind() {
		DialogRenderVideo target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// After this, the dialog's null-checked setters such as setProgress do nothing.
		target.txtStayRenderingError = null;
		target.txtRenderYourVideo = null;
		target.txtRenderingRenderActivity = null;
		target.txtPercentRender = null;
		target.progressPercentRender = null;
		target.txtStayRendering = null;
		target.linearAdRender = null;
		target.layoutCancel = null;
		target.imgCancelRender = null;
		target.layoutTransparentRender = null;
		target.layoutViewAlert = null;
		target.txtStillCancelRender = null;
		target.txtWaitRenderDialog = null;
		target.txtCancelRenderDialog = null;
		target.txtRenderError = null;
		target.llAlertRenderActivity = null;
		target.imgEmojiAlertRender = null;
		target.layoutAlertRender = null;
		target.rlRender = null;

		// Detaching the listeners stops later taps from calling into the released dialog.
		cancelRenderView.setOnClickListener(null);
		cancelRenderView = null;
		waitRenderView.setOnClickListener(null);
		waitRenderView = null;
		cancelDialogView.setOnClickListener(null);
		cancelDialogView = null;
		renderErrorView.setOnClickListener(null);
		renderErrorView = null;
	}
}
