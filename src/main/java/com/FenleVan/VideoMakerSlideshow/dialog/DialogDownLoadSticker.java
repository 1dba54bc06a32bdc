package com.FenleVan.VideoMakerSlideshow.dialog;

import android.app.Dialog;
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
import com.a.a_2;
import com.a.c_2;
import com.a.g_2;
import com.a.i;
import com.a.k;
import com.privoza.libpackfonts.ZipExtractor;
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
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.height = (int) (screenHeight * 0.3);
        applyWindowParams(params);
    }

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
    private StickerDownloadCallback callback;
    private String stickerName;

    protected DialogDownLoadSticker() {
        super(null);
    }

    public interface StickerDownloadCallback {
        void onDownloadComplete();

        void onDownloadFailed();
    }

    private String stickerTitle;
    private int downloadTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_sticker);
        ButterKnife.bind(this);

        startDownload(stickerName);
    }

    private void startDownload(String stickerName_) {
        String url_down = "http://203.0.113.10/App/VideoEditor/Stickers/Sticker_Zip/" + stickerName_;
        if (k.RUNNING == g_2.d(downloadTaskId)) {
            g_2.a(downloadTaskId);

        } else if (k.PAUSED == g_2.d(downloadTaskId)) {
            g_2.b(downloadTaskId);

        } else {
            downloadTaskId = g_2.a(url_down, StoragePaths.zipDir, stickerName_)
                    .a()
                    .a(() -> resetTaskId())
                    .a(progress -> updateProgress(progress))
                    .a(new c_2() {
                        @Override
                        public void a() {
                            ZipExtractor.unzip(StoragePaths.zipDir + stickerName_, StoragePaths.extractDir);
                            callback.onDownloadComplete();
                            dismiss();
                        }

                        @Override
                        public void a(a_2 e) {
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

    private void updateProgress(i downloadProgress) {
        long progress = downloadProgress.a * 100L / downloadProgress.b;
        progressPercentDialogSticker.setProgress((int) progress);
        txtDialogDownStickerPercent.setText(getContext().getString(R.string.text_download_percent, progress, stickerTitle));
        txtDialogDownStickerPercents.setText(getContext().getString(R.string.text_percent_downloads, progress));
    }

    @OnClick({R.id.txt_status_download_cancel, R.id.txt_dialog_down_continue})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_dialog_down_continue:
                txtDialogDownStickerStatusLoading.setText(R.string.txt_download);
                txtDialogDownContinue.setVisibility(View.GONE);
                startDownload(stickerName);
                break;
            case R.id.txt_status_download_cancel:
                g_2.c(downloadTaskId);
                dismiss();
                break;
        }
    }
}
