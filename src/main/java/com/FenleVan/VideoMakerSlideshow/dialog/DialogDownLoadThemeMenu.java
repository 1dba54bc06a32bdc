/*
 * Shows a dialog for one online theme. From it the user can unlock the theme, download its source
 * archive with PRDownloader, follow the progress and then pick the theme. The theme and its list
 * position come from the fragment arguments. The view is inflated, bound and given its native ad
 * once. Clicks arrive through OnCustomClick and act on the shared downloadTaskId,
 * downloadCompleted and downloadFailed state, which the download callbacks update. The host calls
 * setListener to receive unlock and selection events, and resumeDownload is the public way to
 * start the download.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.ToastUtils;

import ads.AdManager;
import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.util.ScreenScaler;
import com.FenleVan.VideoMakerSlideshow.render.ThemeUtils;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.privoza.libpackfonts.ZipExtractor;
import com.privoza.networklibs.NetworkConfig;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogDownLoadThemeMenu extends DialogFragment implements CustomClickListener {
    /**
     * onUnlockRequested fires only when the unlock button is tapped while the network is
     * available. onThemeSelected passes the theme and the position read from the arguments.
     */
    public interface ThemeSelectionListener {
        void onUnlockRequested();

        void onThemeSelected(ThemeOnline themeRequest, int position);
    }

    @BindView(R.id.linear_btn_unlock_theme)
    LinearLayout linearBtnUnlockTheme;
    @BindView(R.id.iv_thumb_dialog_theme)
    ImageView ivThumbDialogTheme;
    @BindView(R.id.txt_name_theme_new)
    TextView txtNameThemeNew;
    @BindView(R.id.ln_download_theme)
    LinearLayout lnDownloadTheme;
    @BindView(R.id.image_theme_download)
    ImageView imgSponsor;
    @BindView(R.id.linear_ad_download_theme)
    LinearLayout layoutAd;
    @BindView(R.id.img_theme_new_done)
    ImageView imgThemeNewDone;
    @BindView(R.id.ln_theme_new_done)
    LinearLayout lnThemeNewDone;
    @BindView(R.id.txt_title_download)
    TextView txtTitleDownload;
    @BindView(R.id.progress_percent_dialog_theme)
    ProgressBar progressPercentDialogTheme;
    @BindView(R.id.tv_percent_dialog_theme)
    TextView tvPercentDialogTheme;
    @BindView(R.id.tv_done_dialog_theme)
    TextView tvDoneDialogTheme;
    @BindView(R.id.image_icon_unlock_video)
    ImageView imageIconUnlockVideo;

    /**
     * Built once, when the class loads, from the current time plus a fixed suffix, so every
     * instance shares it. It keys the native ad loaded in setupAd and released in onDestroy.
     */
    private static final String adTag = System.currentTimeMillis() + "001";
    private ThemeSelectionListener listener;
    private ThemeOnline theme;
    private int themePosition = 0;
    private View rootView;
    /**
     * The download callbacks always set these two flags together as opposites. Before any download
     * finishes, both are false.
     */
    private boolean downloadCompleted = false;
    private boolean downloadFailed = false;
    /**
     * Id of the current PRDownloader task, used to query, pause, resume or cancel it. The cancel
     * listener resets it to zero.
     */
    private int downloadTaskId;

    /**
     * Uses STYLE_NO_FRAME with no custom theme. The bundle should hold a parcelable theme under
     * BUNDLE_THEME_DOWNLOAD_THEME and may hold BUNDLE_THEME_DOWNLOAD_POSITION, which defaults to
     * 0.
     */
    public static DialogDownLoadThemeMenu newInstance(Bundle bundle) {
        DialogDownLoadThemeMenu fragment = new DialogDownLoadThemeMenu();
        fragment.setArguments(bundle);
        fragment.setStyle(STYLE_NO_FRAME, 0);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // A fresh LayoutParams replaces every window attribute, so only the width, height, dim
        // amount and dim flag set below take effect. For example, a 1080 px wide screen gives a
        // dialog 1026 px wide.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // Thiết lập kích thước dialog
        params.width = (int) (screenWidth * 0.95);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        applyWindowParams(params);
    }

    /**
     * Applied only when the dialog has a window. It is called from onStart, after the dialog
     * exists.
     */
    private void applyWindowParams(WindowManager.LayoutParams params) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached on the fragment, so binding, icon scaling, click wiring and the ad
        // request happen only once even if onCreateView runs again. The same view is returned each
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_menu_download_theme, container, false);
            ButterKnife.bind(this, rootView);
            setupIcons();
            setupAd();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the arguments hold no theme, the method returns before the name and thumbnail are
        // shown, and theme stays null for later clicks and downloads.
        if (getArguments() != null) {
            theme = getArguments().getParcelable("BUNDLE_THEME_DOWNLOAD_THEME");
            themePosition = getArguments().getInt("BUNDLE_THEME_DOWNLOAD_POSITION", 0);
            if (theme == null) {
                return;
            }
            showThemeThumb();
        }
    }

    private void setupAd() {
        AdManager.getInstance().loadNativeAd(getActivity(),
                layoutAd,
                NativeAdViews.createAdmobAppInstall300(getActivity()),
                NativeAdViews.createFacebookAdvanced300(getActivity()),
                ThumbHeight.HEIGHT_300DP,
                new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        // When any ad network loads, the sponsor image is hidden. For AdMob the
                        // container height is forced to 300dp converted to pixels, and the cast
                        // requires layoutAd to sit inside a FrameLayout.
                        imgSponsor.setVisibility(View.GONE);
                        if (adNetwork == AdNetwork.ADMOB) {
                            int height = (int) DeviceUtils.dpToPx(ThumbHeight.HEIGHT_300DP.getHeight(), getActivity());
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutAd.getLayoutParams();
                            params.height = height;
                            layoutAd.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {

                    }
                }, adTag);
    }

    private void showThemeThumb() {
        // The thumbnail URL is the network base URL, then the themes thumb path, then the theme's
        // thumb name.
        String thumbUrl = NetworkConfig.getBaseUrl() + "App/VideoEditor/Themes/Thumb/" + theme.getThumb();
        txtNameThemeNew.setText(theme.getName());
        DeviceUtils.loadImage(getActivity(), ivThumbDialogTheme, thumbUrl, R.drawable.icon_no_sticker_popup_sticker);
    }

    private void setupIcons() {
        ScreenScaler.scaleLayout(imgThemeNewDone, 24, 24);
        setupClickListeners();
    }

    private void setupClickListeners() {
        // All three views route to OnCustomClick, which tells them apart by view id.
        DeviceUtils.setOnCustomClick(tvDoneDialogTheme, this);
        DeviceUtils.setOnCustomClick(lnThemeNewDone, this);
        DeviceUtils.setOnCustomClick(linearBtnUnlockTheme, this);
    }

    @Override
    public void OnCustomClick(View view, MotionEvent e) {
        // For ln_theme_new_done, a running download is paused and the user is asked whether to
        // continue, whatever downloadCompleted says. Otherwise a completed download selects the
        // theme and an incomplete one closes the dialog. For tv_done_dialog_theme, a failed
        // download is retried and any other state selects the theme. For linear_btn_unlock_theme,
        // the host is asked to unlock only when the network is up; otherwise a toast is shown.
        switch (view.getId()) {
            case R.id.ln_theme_new_done:
                if (downloadCompleted) {
                    if (PRDownloader.getStatus(downloadTaskId) == Status.RUNNING) {
                        PRDownloader.pause(downloadTaskId);
                        confirmContinueDownload();
                    } else {
                        if (listener != null) {
                            listener.onThemeSelected(theme, themePosition);
                        }
                    }
                } else {
                    if (PRDownloader.getStatus(downloadTaskId) == Status.RUNNING) {
                        PRDownloader.pause(downloadTaskId);
                        confirmContinueDownload();
                    } else {
                        dismiss();
                    }
                }
                break;

            case R.id.tv_done_dialog_theme:
                if (downloadFailed) {
                    restartDownload();
                } else {
                    if (listener != null) {
                        listener.onThemeSelected(theme, themePosition);
                    }
                }
                break;

            case R.id.linear_btn_unlock_theme:
                if (DeviceUtils.isNetworkAvailable(getActivity())) {
                    if (listener != null) {
                        listener.onUnlockRequested();
                    }
                } else {
                    ToastUtils.show(R.string.message_network_not_available);
                }
                break;
        }
    }

    /**
     * Works as a toggle on downloadTaskId: a running task is paused, a paused task is resumed, and
     * any other status starts a new download into zipDir. Both callers pass theme.getUrl(). When
     * the theme has a url, that value is both the remote name under Themes/Source and the local
     * file name. Otherwise the name is the thumb name plus .zip, so if getThumbName returns x the
     * file is x.zip.
     */
    private void startDownload(String stickerName_) {
        String zipName = ThemeUtils.getThumbName(theme);
        final String fileName = theme.getUrl() != null ? stickerName_ : zipName + ".zip";
        String url_down;

        if (theme.getUrl() != null) {
            url_down = String.format(NetworkConfig.getBaseUrl() + "App/VideoEditor/Themes/Source/%s", stickerName_);
        } else {
            url_down = String.format(NetworkConfig.getBaseUrl() + "App/VideoEditor/Themes/Source/%s", zipName + ".zip");
        }

        if (Status.RUNNING == PRDownloader.getStatus(downloadTaskId)) {
            PRDownloader.pause(downloadTaskId);

        } else if (Status.PAUSED == PRDownloader.getStatus(downloadTaskId)) {
            PRDownloader.resume(downloadTaskId);

        } else {
            // The cancel listener sets the id back to zero through resetTaskId, so the next call
            // starts a new task. Progress updates go to updateProgress.
            downloadTaskId = PRDownloader.download(url_down, StoragePaths.zipDir, fileName)
                    .build()
                    .setOnCancelListener(() -> resetTaskId())
                    .setOnProgressListener(progress -> updateProgress(progress))
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The UI update is skipped when the activity is gone, but the
                            // extraction and state changes below still run.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                tvDoneDialogTheme.setVisibility(View.VISIBLE);
                                tvDoneDialogTheme.setText(DialogDownLoadThemeMenu.this.getString(R.string.dialog_text_download_pkg_done));
                                txtTitleDownload.setText(DialogDownLoadThemeMenu.this.getString(R.string.text_download_success));
                            }

                            // The archive is extracted into extractDir first. Only then are the
                            // flags changed and the theme reloaded, marked as downloaded and
                            // saved.
                            ZipExtractor.unzip(StoragePaths.zipDir + fileName, StoragePaths.extractDir);
                            downloadCompleted = true;
                            downloadFailed = false;
                            ThemeUtils.reloadTheme(theme);
                            theme.setDownloaded(true);
                            ThemeUtils.saveTheme(theme);
                        }

                        @Override
                        public void onError(Error e) {
                            // On failure the bar and the percent text go back to zero and the done
                            // button becomes a retry button. Because downloadFailed is set,
                            // OnCustomClick sends that button to restartDownload.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                tvDoneDialogTheme.setVisibility(View.VISIBLE);
                                tvPercentDialogTheme.setText(DialogDownLoadThemeMenu.this.getString(R.string.text_zero_percent));
                                progressPercentDialogTheme.setProgress(0);
                                txtTitleDownload.setText(DialogDownLoadThemeMenu.this.getString(R.string.text_check_connection));
                                tvDoneDialogTheme.setText(DialogDownLoadThemeMenu.this.getString(R.string.text_retry_download_pkg));
                            }
                            downloadFailed = true;
                            downloadCompleted = false;
                        }
                    });
        }
    }

    private void resetTaskId() {
        downloadTaskId = 0;
    }

    private void updateProgress(Progress downloadProgress) {
        // The percent is an integer from truncating division: 512 of 2048 bytes gives 51200 / 2048
        // = 25.
        long progress = downloadProgress.currentBytes * 100L / downloadProgress.totalBytes;
        if (getActivity() != null && !getActivity().isFinishing()) {
            progressPercentDialogTheme.setProgress((int) progress);
            tvPercentDialogTheme.setText(getString(R.string.text_download_percent, progress, "%"));
        }
    }

    /**
     * Replaces the unlock button with the progress area and hides the done button until the
     * download ends or fails.
     */
    private void showDownloadingState() {
        linearBtnUnlockTheme.setVisibility(View.GONE);
        lnDownloadTheme.setVisibility(View.VISIBLE);
        txtTitleDownload.setVisibility(View.VISIBLE);
        txtTitleDownload.setText(getString(R.string.txt_download));
        tvDoneDialogTheme.setVisibility(View.GONE);
    }

    public void setListener(ThemeSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the activity is gone. Calling it while the task runs pauses it, because
     * startDownload toggles.
     */
    public void resumeDownload() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            showDownloadingState();
            startDownload(theme.getUrl());
        }
    }

    /**
     * Unlike resumeDownload, this leaves the progress area as it is and only resets the title and
     * hides the retry button before restarting.
     */
    private void restartDownload() {
        txtTitleDownload.setText(getString(R.string.txt_download));
        tvDoneDialogTheme.setVisibility(View.GONE);
        startDownload(theme.getUrl());
    }

    /**
     * Shown after a pause. Continue resumes the same task, and cancel cancels it and restores the
     * unlock state.
     */
    private void confirmContinueDownload() {
        DialogUtils.getInstance().showConfirmDialog(
                getActivity(),
                R.string.text_confirm_continue_download_pkg,
                getString(R.string.text_button_continue),
                getString(R.string.text_button_cancel),
                false,
                (dialog, which) -> resumeFromDialog(dialog, which),
                (dialog, which) -> cancelFromDialog(dialog, which));
    }

    private void resumeFromDialog(DialogInterface dialog, int which) {
        PRDownloader.resume(downloadTaskId);
    }

    private void cancelFromDialog(DialogInterface dialog, int which) {
        // Cancelling triggers the cancel listener, which zeroes downloadTaskId, so a later
        // download starts a new task.
        PRDownloader.cancel(downloadTaskId);
        linearBtnUnlockTheme.setVisibility(View.VISIBLE);
        lnDownloadTheme.setVisibility(View.GONE);
        progressPercentDialogTheme.setProgress(0);
        txtTitleDownload.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Releases the ad tied to adTag and drops the listener so the host is not called after
        // destruction.
        AdManager.getInstance().destroyAds(adTag);
        listener = null;
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        // Dismisses only while the fragment is attached to a live activity.
        // dismissAllowingStateLoss is used so that dismissing after the state is saved does not
        // throw.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }
}
