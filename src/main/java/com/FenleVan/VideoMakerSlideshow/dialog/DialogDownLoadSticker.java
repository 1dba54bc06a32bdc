/*
 * Shows a dialog that downloads one sticker zip archive, unpacks it into the extract directory and
 * reports the result through a callback. Creating the dialog binds its views and starts the
 * download at once. startDownload pauses a running task, resumes a paused one, or otherwise builds
 * a new request, all keyed on the stored task id. Progress events fill the bar and two labels. An
 * error clears the id, notifies the callback and shows a continue button that starts again, while
 * cancel stops the task and closes the dialog.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lansatix.util.DeviceUtils;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.privoza.libpackfonts.ZipExtractor;
import com.privoza.networklibs.NetworkConfig;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class DialogDownLoadSticker extends Dialog {
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = (int) (screenWidth * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f;
        // Plain assignment leaves dim-behind as the only flag, and that flag is what makes the 0.6
        // dim amount take effect.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // This later assignment decides the height, so on a 1080×1920 screen the window is 972
        // wide and 576 tall.
        params.height = (int) (screenHeight * 0.3);
        applyWindowParams(params);
    }

    /**
     * Attributes are applied only when the dialog has a window, and nothing happens otherwise.
     */
    private void applyWindowParams(WindowManager.LayoutParams params) {
        if (getWindow() != null) {
            getWindow().setAttributes(params);
        }
    }

    @BindView(R.id.txt_dialog_down_title_Sticker)
    TextView txtDialogDownTitleSticker;
    @BindView(R.id.progress_percent_dialog_sticker)
    ProgressBar progressPercentDialogSticker;
    @BindView(R.id.txt_dialog_down_sticker_percent)
    TextView txtDialogDownStickerPercent;
    @BindView(R.id.txt_dialog_down_sticker_percents)
    TextView txtDialogDownStickerPercents;
    @BindView(R.id.txt_status_download_cancel)
    TextView txtStatusDownloadSticker;
    @BindView(R.id.txt_dialog_down_continue)
    TextView txtDialogDownContinue;
    @BindView(R.id.txt_dialog_down_sticker_status_loading)
    TextView txtDialogDownStickerStatusLoading;
    /**
     * Both listener paths call this without a null check, so it must be non-null.
     */
    private StickerDownloadCallback callback;
    private String stickerName;

    /**
     * Only stores the arguments, because downloading waits for onCreate.
     */
    protected DialogDownLoadSticker(Context context, String stickerName, String stickerTitle, StickerDownloadCallback callback) {
        super(context);
        this.stickerName = stickerName;
        this.stickerTitle = stickerTitle;
        this.callback = callback;
    }

    public interface StickerDownloadCallback {
        void onDownloadComplete();

        void onDownloadFailed();
    }

    private String stickerTitle;
    /**
     * Zero means no active task. It is reset to zero after a cancel or an error, so the next
     * startDownload builds a fresh request.
     */
    private int downloadTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_sticker);
        ButterKnife.bind(this);

        // Views must be bound before this call, since progress and error handlers write to them.
        startDownload(stickerName);
    }

    private void startDownload(String stickerName_) {
        String url_down = NetworkConfig.getBaseUrl() + "App/VideoEditor/Stickers/Sticker_Zip/" + stickerName_;
        // A running task is paused and a paused one resumed. Continue only shows after an error
        // has cleared the id, so in that flow a new request is built.
        if (Status.RUNNING == PRDownloader.getStatus(downloadTaskId)) {
            PRDownloader.pause(downloadTaskId);

        } else if (Status.PAUSED == PRDownloader.getStatus(downloadTaskId)) {
            PRDownloader.resume(downloadTaskId);

        } else {
            // The archive is saved as the sticker name inside zipDir. The unzip path below joins
            // the two by plain concatenation, so it only matches when zipDir ends with a
            // separator.
            downloadTaskId = PRDownloader.download(url_down, StoragePaths.zipDir, stickerName_)
                    .build()
                    .setOnCancelListener(() -> resetTaskId())
                    .setOnProgressListener(progress -> updateProgress(progress))
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Extraction runs before the callback and dismissal.
                            ZipExtractor.unzip(StoragePaths.zipDir + stickerName_, StoragePaths.extractDir);
                            callback.onDownloadComplete();
                            dismiss();
                        }

                        @Override
                        public void onError(Error e) {
                            // Clearing the id stops the retry from trying to resume this failed
                            // task.
                            downloadTaskId = 0;
                            callback.onDownloadFailed();
                            txtDialogDownStickerStatusLoading.setText(getContext().getString(R.string.text_check_connection));
                            txtDialogDownContinue.setVisibility(View.VISIBLE);
                        }
                    });
        }

    }

    private void resetTaskId() {
        downloadTaskId = 0;
    }

    private void updateProgress(Progress downloadProgress) {
        // Multiplying before dividing keeps integer precision, and the long type keeps large byte
        // counts from overflowing. For example, 512000 of 2048000 bytes gives 25.
        long progress = downloadProgress.currentBytes * 100L / downloadProgress.totalBytes;
        progressPercentDialogSticker.setProgress((int) progress);
        txtDialogDownStickerPercent.setText(getContext().getString(R.string.text_download_percent, progress, stickerTitle));
        txtDialogDownStickerPercents.setText(getContext().getString(R.string.text_percent_downloads, progress));
    }

    /**
     * One handler serves both the cancel and continue views, switching on the clicked view's id.
     */
    @OnClick({R.id.txt_status_download_cancel, R.id.txt_dialog_down_continue})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_dialog_down_continue:
                // Puts back the loading text and hides continue before retrying the same sticker.
                txtDialogDownStickerStatusLoading.setText(R.string.txt_download);
                txtDialogDownContinue.setVisibility(View.GONE);
                startDownload(stickerName);
                break;
            case R.id.txt_status_download_cancel:
                // Cancelling fires the cancel listener, which resets the id to zero before the
                // dialog closes.
                PRDownloader.cancel(downloadTaskId);
                dismiss();
                break;
        }
    }
}
