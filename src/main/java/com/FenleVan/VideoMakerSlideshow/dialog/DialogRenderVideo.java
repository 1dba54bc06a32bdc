/*
 * Full-screen dialog fragment that shows render progress as a percentage chart and label, a native
 * ad slot and a cancel confirmation overlay. onCreateView inflates and binds the layout once, then
 * sizes the cancel icon, picks MP3 or video titles and paints the chart gradient; onViewCreated
 * starts the ad load. The owner then drives it through setProgress, setCanCancel,
 * setRenderErrorVisible and setCancelListener. The overlay's confirm text only notifies the
 * listener, so stopping the work is left to the owner.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;

import ads.AdManager;

import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.ramijemli.percentagechartview.PercentageChartView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogRenderVideo extends DialogFragment {
	// Tag that identifies this dialog's ad requests
	private static final String requestTag = System.currentTimeMillis() + "2331";
	/**
	 * Assigned directly by DialogRenderVideo_ViewBinding in the same package, so these fields must
	 * stay non-private; they are null until the first bind.
	 */
	@BindView(R.id.linear_ad_render_dialog)
	LinearLayout linearAdRender;
	@BindView(R.id.image_cancel_render)
	ImageView imgCancelRender;
	@BindView(R.id.progress_percent_render)
	PercentageChartView progressPercentRender;
	@BindView(R.id.txt_percent_render)
	GradientTextView txtPercentRender;
	@BindView(R.id.txt_wait_render_dialog)
	TextView txtWaitRenderDialog;
	@BindView(R.id.txt_stay_rendering)
	TextView txtStayRendering;
	@BindView(R.id.ll_alert_render_activity)
	LinearLayout llAlertRenderActivity;
	@BindView(R.id.img_emoji_alert_render)
	ImageView imgEmojiAlertRender;
	@BindView(R.id.linear_render_cancel)
	LinearLayout layoutCancel;
	@BindView(R.id.layout_transparent_render)
	View layoutTransparentRender;
	@BindView(R.id.layout_alert_render)
	RelativeLayout layoutAlertRender;
	@BindView(R.id.txt_cancel_render_dialog)
	TextView txtCancelRenderDialog;
	@BindView(R.id.txt_render_error)
	TextView txtRenderError;
	@BindView(R.id.txt_stay_rendering_error)
	TextView txtStayRenderingError;
	@BindView(R.id.layout_view_alert)
	View layoutViewAlert;
	@BindView(R.id.txt_render_your_video)
	TextView txtRenderYourVideo;
	@BindView(R.id.txt_rendering_render_activity)
	TextView txtRenderingRenderActivity;
	@BindView(R.id.rl_render) RelativeLayout rlRender;
	@BindView(R.id.txt_still_cancel_render) TextView txtStillCancelRender;
	/**
	 * When true, the cancel area dismisses at once instead of opening the confirmation overlay.
	 */
	private Boolean canCancel = false;
	private View rootView;
	/**
	 * May stay null, in which case the confirm-cancel tap does nothing.
	 */
	private OnCancelListener cancelListener;
	/**
	 * A KEY_BUNDLE_RENDER_VIDEO string equal to "MP3" switches the titles to the audio wording;
	 * any other value or none keeps the video titles.
	 */
	public static DialogRenderVideo newInstance(Bundle bundle) {
		DialogRenderVideo fragment = new DialogRenderVideo();
		fragment.setArguments(bundle);
		// no frame, default theme
		fragment.setStyle(STYLE_NO_FRAME, 0);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// Runs after the window exists, so this size overrides the dialog's default sizing and
		// fills the screen; skipped when there is no dialog or window.
		if (dialog != null && dialog.getWindow() != null) {
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call inflates, binds and runs the setup steps. Later calls reuse the
		// view, detaching it from its old parent first, because a view that still has a parent
		// cannot be added to a new container.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.dialog_render_video, container, false);
			ButterKnife.bind(this, this.rootView);
			sizeCancelIcon();
			updateTitleForMp3();
			setupProgressGradient();
		} else if (this.rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
		}
		return this.rootView;
	}
	/**
	 * Gives the chart a four-stop gradient at 90 degrees, running start, end, end, start colour.
	 */
	@SuppressLint({"WrongConstant"})
	private void setupProgressGradient() {
		int startColor = DeviceUtils.getColor(getContext(), R.color.color_start_gradient);
		int endColor = DeviceUtils.getColor(getContext(), R.color.color_end_gradient);
		int endColor2 = DeviceUtils.getColor(getContext(), R.color.color_end_gradient);
		this.progressPercentRender.setGradientColors(2, new int[]{startColor, endColor, endColor2, DeviceUtils.getColor(getContext(), R.color.color_start_gradient)}, null, 90.0f);
	}

	private void updateTitleForMp3() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String type = bundle.getString("KEY_BUNDLE_RENDER_VIDEO");
			if (type != null && type.equals("MP3")) {
				this.txtRenderYourVideo.setText(R.string.text_menu_video_mp3);
				this.txtRenderingRenderActivity.setText(R.string.text_title_video_to_mp3);
			}
		}
	}

	private void sizeCancelIcon() {
		// The icon is 38 px per 720 px of screen width, with integer division: a 1080 px wide
		// screen gives 1080*38/720 = 57 px, used for both sides.
		int size = (DeviceUtils.getDisplayMetrics().widthPixels * 38) / 720;
		this.imgCancelRender.getLayoutParams().width = size;
		this.imgCancelRender.getLayoutParams().height = size;
	}

	private void loadAd() {
		// Requests a native ad into linearAdRender with two layout variants at the 300 dp height
		// class, under requestTag so that onDestroy can release it.
		AdManager.getInstance().loadNativeAd(getActivity(), this.linearAdRender, NativeAdViews.createAdmobAppInstall300(getActivity()), NativeAdViews.createFacebookAdvanced300(getActivity()), ThumbHeight.HEIGHT_300DP, new AdHandler() {

			@Override
			public void load(AdNetwork mAdNetwork) {
				// Only an AdMob result resizes the container, to 300 dp in pixels; other networks
				// keep the layout's height.
				if (mAdNetwork == AdNetwork.ADMOB) {
					int height = (int) DeviceUtils.dpToPx(ThumbHeight.HEIGHT_300DP.getHeight(), DialogRenderVideo.this.getActivity());
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) DialogRenderVideo.this.linearAdRender.getLayoutParams();
					layoutParams.height = height;
					DialogRenderVideo.this.linearAdRender.setLayoutParams(layoutParams);
				}
			}

			@Override
			public void show() {
			}

			@Override
			public void destroy() {
			}
		}, DialogRenderVideo.requestTag);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// This runs on every view creation, including reuse of the cached rootView, so each
		// recreation issues a new ad request.
		loadAd();
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Animates the chart and sets the label, so 42 becomes "42%"; calls made before binding, or
	 * after unbinding, are dropped.
	 */
	@SuppressLint({"SetTextI18n"})
	public void setProgress(int progress) {
		PercentageChartView percentageChartView = this.progressPercentRender;
		if (!(percentageChartView == null || this.txtPercentRender == null)) {
			percentageChartView.setProgress(progress, true);
			this.txtPercentRender.setText(progress + "%");
		}
	}

	public void setPercentText(String text) {
		this.txtPercentRender.setText(text);
	}

	public void showStayRenderingError() {
		TextView textView = this.txtStayRendering;
		if (!(textView == null || this.txtStayRenderingError == null)) {
			textView.setVisibility(View.GONE);
			this.txtStayRenderingError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves only the chart; the percent label keeps its last text.
	 */
	public void animateProgress(int newPercent) {
		this.progressPercentRender.setProgress(newPercent, true);
	}

	/**
	 * The cancel area dismisses when cancelling is allowed and otherwise opens the overlay. The
	 * overlay's cancel text only notifies the listener, the error text dismisses, and the wait
	 * text closes the overlay.
	 */
	@OnClick({R.id.linear_render_cancel, R.id.txt_wait_render_dialog, R.id.txt_cancel_render_dialog, R.id.txt_render_error})
	public void onclickView(View view) {
		OnCancelListener onCancelListener;
		switch (view.getId()) {
			case R.id.linear_render_cancel:
				if (this.canCancel) {
					dismissSafely();
					return;
				} else {
					setAlertVisible(true);
					return;
				}
			case R.id.txt_cancel_render_dialog:
				onCancelListener = this.cancelListener;
				if (onCancelListener != null) {
					onCancelListener.onCancelRequested();
					return;
				}
				return;
			case R.id.txt_render_error:
				dismissSafely();
				return;
			case R.id.txt_wait_render_dialog:
				setAlertVisible(false);
				return;
			default:
				return;
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the error text's space, so showing it does not shift the
	 * other views.
	 */
	public void setRenderErrorVisible(boolean visible) {
		this.txtRenderError.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	private void setAlertVisible(boolean visible) {
		this.layoutTransparentRender.setVisibility(visible ? View.VISIBLE : View.GONE);
		this.layoutAlertRender.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public void onDestroy() {
		AdManager.getInstance().destroyAds(requestTag);
		super.onDestroy();
	}

	/**
	 * Acts only while attached to a live activity and otherwise does nothing. Allowing state loss
	 * stops a call made after the activity saved its state from throwing.
	 */
	public void dismissSafely() {
		if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
			super.dismissAllowingStateLoss();
		}
	}
	/**
	 * Receives the user's confirmed cancel; the dialog does not dismiss itself on that path.
	 */
	public interface OnCancelListener {
		void onCancelRequested();
	}
}
