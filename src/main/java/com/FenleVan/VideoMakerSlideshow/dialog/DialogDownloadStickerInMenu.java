/*
 * Shows a frameless dialog for browsing sticker packs in a pager and downloading the selected
 * pack's zip. Arguments supply the start position and the pack list. onViewCreated reads them,
 * builds the pager and syncs the arrows, name, count, thumbnail and unlock or download panels to
 * currentPosition, which every page change updates. Tapping unlock asks the registered callback.
 * onDownloadRequested then starts a PRDownloader job for the current pack, whose progress,
 * completion and error callbacks update the views, unzip the file and mark the pack unlocked.
 * downloadId, downloaded and downloadFailed are shared state that the done, close and navigation
 * handlers consult to pause, resume or cancel the job, or to block paging.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.Logger;
import lansatix.util.ToastUtils;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.util.ScreenScaler;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.StickerPagerNewFragment;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomViewPager;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.privoza.libpackfonts.ZipExtractor;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.ListSticker;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the CustomClickListener for the done text, the close row and the unlock button,
 * routing all three through OnCustomClick.
 */
public class DialogDownloadStickerInMenu extends DialogFragment implements CustomClickListener {
    @BindView(R.id.txt_title_download)
    TextView txtTitleDownload;
    @BindView(R.id.iv_thumb_dialog_sticker)
    ImageView ivThumbDialogSticker;
    @BindView(R.id.tv_percent_dialog_sticker)
    TextView tvPercentDialogSticker;
    @BindView(R.id.progress_percent_dialog_sticker)
    ProgressBar progressPercentDialogSticker;
    @BindView(R.id.tv_done_dialog_sticker)
    TextView tvDoneDialogSticker;
    @BindView(R.id.total_sticker)
    TextView total_sticker;
    @BindView(R.id.img_sticker_new_done)
    ImageView imgStickerNewDone;
    @BindView(R.id.img_sticker_new_back)
    ImageView imgStickerNewBack;
    @BindView(R.id.viewpager_show_thumb_sticker_new)
    CustomViewPager  viewpagerShowThumbStickerNew;
    @BindView(R.id.img_sticker_new_next)
    ImageView imgStickerNewNext;
    @BindView(R.id.txt_name_sticker_new)
    TextView txt_name_sticker_new;
    @BindView(R.id.linear_btn_unlock_sticker)
    LinearLayout linearBtnUnlockSticker;

    @BindView(R.id.ln_sticker_new_done)
    LinearLayout lnStickerNewDone;
    @BindView(R.id.ln_download_sticker)
    LinearLayout lnDownloadSticker;

    @BindView(R.id.image_icon_unlock_video)
    ImageView imageIconUnlockVideo;

    /**
     * Index into stickerList of the page shown, set from the arguments and from each page change;
     * getCurrentSticker assumes it is in range.
     */
    private int currentPosition;
    private StickerDownloadCallback callback;
    /**
     * Id of the last PRDownloader job; it is reset to 0 on cancel and on error, and its status is
     * queried before navigation, unlock and each close tap.
     */
    private int downloadId;
    private View rootView;
    /**
     * Replaced by the argument list in onViewCreated; the pager adapter and every bounds check
     * read its size.
     */
    private List<ListSticker> stickerList = new ArrayList<>();
    /**
     * Set true only when a download completes and false again on error; it decides what a tap on
     * the close row does.
     */
    private boolean downloaded = false;
    /**
     * While true, the done text acts as a retry button, restarting the download instead of calling
     * onDone.
     */
    private boolean downloadFailed = false;
    private boolean checkDownload = false;


    /**
     * Creates the dialog with the given arguments, read later under the keys position,
     * BUNDLE_LIST_DOWNLOAD_STICKER and BUNDLE_CHECK_DOWNLOAD_STICKER. STYLE_NO_FRAME removes the
     * platform dialog frame so the layout draws its own.
     */
    public static DialogDownloadStickerInMenu newInstance(Bundle bundle) {
        DialogDownloadStickerInMenu dialogDownloadStickerInMenu = new DialogDownloadStickerInMenu();
        dialogDownloadStickerInMenu.setArguments(bundle);
        dialogDownloadStickerInMenu.setStyle(STYLE_NO_FRAME, 0);
        return dialogDownloadStickerInMenu;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to 95% of the screen width and, through the later height assignment
        // that replaces WRAP_CONTENT, 75% of the screen height; for example, a 1080x1920 screen
        // gives 1026x1440. The area behind the dialog is dimmed to 60%.
        DisplayMetrics displaymetrics = DeviceUtils.getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = (int) (screenWidth * 0.95);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.height = (int) (screenHeight * .75);
        setWindowParams(params);
    }

    private void setWindowParams(WindowManager.LayoutParams params) {
        // The params are applied only when the dialog has a window; otherwise they are dropped.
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
        // Reuses the inflated view on later calls, so binding, scaling and click wiring happen
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.custom_dialog_home_sticker, container, false);
            ButterKnife.bind(this, rootView);
            setupViews();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentPosition = getArguments().getInt("position", 0);
            stickerList = getArguments().getParcelableArrayList("BUNDLE_LIST_DOWNLOAD_STICKER");
            checkDownload = getArguments().getBoolean("BUNDLE_CHECK_DOWNLOAD_STICKER", false);
            if (stickerList != null) {
                // Hides the back arrow on the first page, or the next arrow on the last page. With
                // a single pack only the back arrow is hidden here, because the else-if skips the
                // last-page check when the position is 0.
                if (currentPosition == 0) {
                    imgStickerNewBack.setVisibility(View.INVISIBLE);
                } else if (currentPosition == stickerList.size() - 1) {
                    imgStickerNewNext.setVisibility(View.INVISIBLE);
                }
                updateStickerInfo();
            }
        }
        // Keeps up to three pages on each side of the current one alive.
        viewpagerShowThumbStickerNew.setOffscreenPageLimit(3);
        setupViewPager();
        // Moves the pager to the argument position. The bounds check below keeps
        // updateDownloadViews from reading an empty list or an out-of-range index.
        viewpagerShowThumbStickerNew.setCurrentItem(currentPosition);
        if (currentPosition < stickerList.size()) {
            updateDownloadViews();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Logger.log("DialogDownloadStickerInMenu", "DIALOG Exception: " + e.getMessage());
        }
    }

    private void setupViewPager() {
        StickerPagerAdapter adapter = new StickerPagerAdapter(getChildFragmentManager());
        viewpagerShowThumbStickerNew.setAdapter(adapter);
        // Every page change moves currentPosition and refreshes the arrows, the pack info and the
        // unlock panel so they match the visible page.
        viewpagerShowThumbStickerNew.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateNavButtons();
                updateStickerInfo();
                updateDownloadViews();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void updateStickerInfo() {
        // Does nothing for an out-of-range position. The count string is formatted with the pack's
        // total image count, and the thumbnail falls back to a placeholder drawable.
        if (currentPosition >= 0 && currentPosition < stickerList.size()) {
            ListSticker sticker = stickerList.get(currentPosition);
            txt_name_sticker_new.setText(sticker.getName());
            total_sticker.setText(getResources().getString(R.string.text_total_sticker_in_pkg, String.valueOf(sticker.getTotalImage())));
            DeviceUtils.loadImage(getActivity(), ivThumbDialogSticker, sticker.getThumbBack(), R.drawable.icon_no_sticker_popup_sticker);
        }
    }

    /**
     * Function for update navigation button
     */
    private void updateNavButtons() {
        // Example: with 4 packs, position 3 hides next and shows back, and position 0 shows next
        // and hides back. With 1 pack, both arrows are hidden.
        if (currentPosition == stickerList.size() - 1) {
            imgStickerNewNext.setVisibility(View.INVISIBLE);
        } else {
            imgStickerNewNext.setVisibility(View.VISIBLE);
        }
        if (currentPosition == 0) {
            imgStickerNewBack.setVisibility(View.INVISIBLE);
        } else {
            imgStickerNewBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update views based on unlock status for current sticker
     */
    private void updateDownloadViews() {

        // An unlocked pack shows the download panel with the bar at 100% and hides the unlock
        // button and the count. A locked pack shows the unlock button and the count with the bar
        // at 0. currentPosition must be a valid index.
        ListSticker sticker = getCurrentSticker();
        if (sticker.isUnlock()) {
            linearBtnUnlockSticker.setVisibility(View.GONE);
            lnDownloadSticker.setVisibility(View.VISIBLE);
            txtTitleDownload.setVisibility(View.VISIBLE);
            progressPercentDialogSticker.setProgress(100);
            total_sticker.setVisibility(View.GONE);
        } else {
            linearBtnUnlockSticker.setVisibility(View.VISIBLE);
            progressPercentDialogSticker.setProgress(0);
            lnDownloadSticker.setVisibility(View.GONE);
            txtTitleDownload.setVisibility(View.GONE);
            total_sticker.setVisibility(View.VISIBLE);

        }

    }


    private void bindClickListeners() {
        // Registers this dialog for custom clicks on the done text, the close row and the unlock
        // button; all three arrive in OnCustomClick.
        DeviceUtils.setOnCustomClick(tvDoneDialogSticker, this);
        DeviceUtils.setOnCustomClick(lnStickerNewDone, this);
        DeviceUtils.setOnCustomClick(linearBtnUnlockSticker, this);
    }

    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            // After a finished download, a still-running job is paused and the user is asked
            // whether to continue; otherwise the callback gets onDone. Before completion, a queued
            // or running job is paused with the same prompt and a paused job ignores the tap. With
            // no active job, the dialog closes.
            case R.id.ln_sticker_new_done:
                if (downloaded) {
                    if (PRDownloader.getStatus(downloadId) == Status.RUNNING) {
                        PRDownloader.pause(downloadId);
                        showContinueDownloadDialog();
                    } else if (callback != null) {
                        callback.onDone();
                    }
                } else {
                    Logger.log("DialogDownloadStickerInMenu", "STATUS: " + PRDownloader.getStatus(downloadId).toString());
                    Status status = PRDownloader.getStatus(downloadId);
                    if (status == Status.QUEUED || status == Status.RUNNING || status == Status.PAUSED) {
                        if (status != Status.PAUSED) {
                            PRDownloader.pause(downloadId);
                            showContinueDownloadDialog();
                        }
                    } else {
                        dismiss();
                    }
                }
                break;
            case R.id.tv_done_dialog_sticker:
                // After an error, the done text restarts the download for the current pack.
                if (downloadFailed) {
                    retryDownload();
                } else if (callback != null) {
                    callback.onDone();
                }
                break;
            case R.id.linear_btn_unlock_sticker:
                // The callback is asked to unlock only when the network is available and no job is
                // queued or running, so taps during a download are ignored.
                if (DeviceUtils.isNetworkAvailable(getActivity())) {
                    if (PRDownloader.getStatus(downloadId) != Status.QUEUED && PRDownloader.getStatus(downloadId) != Status.RUNNING) {
                        if (callback != null) {
                            callback.onUnlock();
                        }
                    }
                } else {
                    ToastUtils.show(R.string.message_network_not_available);
                }
                break;

            default:
                break;
        }
    }

    @OnClick({R.id.ln_sticker_new_next, R.id.ln_sticker_new_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ln_sticker_new_back:
                if (PRDownloader.getStatus(downloadId) != Status.QUEUED && PRDownloader.getStatus(downloadId) != Status.RUNNING) {
                    if (currentPosition > 0) {
                        viewpagerShowThumbStickerNew.setCurrentItem(currentPosition - 1);
                    }
                }
                break;
            case R.id.ln_sticker_new_next:
                if (PRDownloader.getStatus(downloadId) != Status.QUEUED && PRDownloader.getStatus(downloadId) != Status.RUNNING) {
                    if (currentPosition < stickerList.size() - 1) {
                        viewpagerShowThumbStickerNew.setCurrentItem(currentPosition + 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one StickerPagerNewFragment per pack from stickerList. Pages outside the offscreen
     * limit keep only their saved state.
     */
    private class StickerPagerAdapter extends FragmentStatePagerAdapter {

        private StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return StickerPagerNewFragment.newInstance(stickerList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stickerList.get(position).getName();
        }

        @Override
        public int getCount() {
            return stickerList.size();
        }
    }

    /**
     * Implemented by the host to react to the two user choices. The callback is cleared in
     * onDestroy, which is why every call checks for null.
     */
    public interface StickerDownloadCallback {

        /**
         * Called after user clicked Done
         */
        void onDone();

        /**
         * Called after user clicked Unlock
         */
        void onUnlock();

    }

    private void showContinueDownloadDialog() {
        // Continue resumes the paused job; cancel aborts it and restores the locked look.
        DialogUtils.getInstance().showConfirmDialog(getActivity(), R.string.text_confirm_continue_download_pkg,
                getString(R.string.text_button_continue),
                getString(R.string.text_button_cancel), false,
                (dialog, which) -> onContinueConfirmed(dialog, which),
                (dialog, which) -> onContinueCancelled((DialogInterface) dialog, which));
    }

    private void onContinueConfirmed(DialogInterface dialog, int which) {
        PRDownloader.resume(downloadId);
    }

    private void onContinueCancelled(DialogInterface dialog, int which) {
        // Cancelling fires the cancel listener, which resets downloadId to 0. The views return to
        // the locked state, and paging is re-enabled because progress updates had turned it off.
        PRDownloader.cancel(downloadId);
        linearBtnUnlockSticker.setVisibility(View.VISIBLE);
        lnDownloadSticker.setVisibility(View.GONE);
        progressPercentDialogSticker.setProgress(0);
        total_sticker.setVisibility(View.VISIBLE);
        txtTitleDownload.setVisibility(View.GONE);
        viewpagerShowThumbStickerNew.setPagingEnabled(true);
    }


    private ListSticker getCurrentSticker() {
        // Throws IndexOutOfBoundsException if currentPosition is outside stickerList; callers rely
        // on the pager keeping it in range.
        return stickerList.get(currentPosition);
    }

    /**
     * Public entry point for the host to start downloading the current pack. It is ignored once
     * the activity is gone or finishing.
     */
    public void onDownloadRequested() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        showDownloadingState();
        downloadZip(getCurrentSticker().getZipName());
    }

    /**
     * Called after download fails and retry is tapped
     */
    private void retryDownload() {
        // Resets the title and hides the count and the retry text before handing the current
        // pack's zip name to downloadZip again.
        txtTitleDownload.setText(getString(R.string.txt_download));
        total_sticker.setVisibility(View.GONE);
        tvDoneDialogSticker.setVisibility(View.GONE);
        downloadZip(getCurrentSticker().getZipName());
    }

    private void showDownloadingState() {
        linearBtnUnlockSticker.setVisibility(View.GONE);
        lnDownloadSticker.setVisibility(View.VISIBLE);
        txtTitleDownload.setVisibility(View.VISIBLE);
        txtTitleDownload.setText(getString(R.string.txt_download));
        total_sticker.setVisibility(View.GONE);
        tvDoneDialogSticker.setVisibility(View.GONE);
    }

    public void setCallback(StickerDownloadCallback callback) {
        this.callback = callback;
    }

    private void setupViews() {
        // Scales the done icon to 24x24 and the arrows to 18x32 through ScreenScaler, then wires
        // the click listeners.
        ScreenScaler.scaleLayout(imgStickerNewDone, 24, 24);
        ScreenScaler.scaleLayout(imgStickerNewBack, 18, 32);
        ScreenScaler.scaleLayout(imgStickerNewNext, 18, 32);
        bindClickListeners();
    }


    private void downloadZip(final String nameZip) {
        // The URL is the service base URL plus the sticker zip path and the file name. The same
        // name is used for the file saved under zipDir.
        String urlPhotoDownload = NetworkConfig.getBaseUrl() + "App/VideoEditor/Stickers/Sticker_Zip/" + nameZip;
        // Acts as a toggle: a running job is paused and a paused job is resumed. Only otherwise is
        // a new job built, and its id replaces downloadId.
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            PRDownloader.pause(downloadId);
        } else if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
        } else {
            downloadId = PRDownloader.download(urlPhotoDownload, StoragePaths.zipDir, nameZip)
                    .build()
                    .setOnCancelListener(() -> resetDownloadId())
                    .setOnProgressListener(progress -> onDownloadProgress(progress))
                    .start(new com.downloader.OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Callbacks may arrive after the host activity is gone, so each one
                            // returns early in that case and skips the view updates.
                            if ((getActivity() == null || getActivity().isFinishing())) {
                                return;
                            }
                            tvDoneDialogSticker.setVisibility(View.VISIBLE);
                            tvDoneDialogSticker.setText(DialogDownloadStickerInMenu.this.getString(R.string.dialog_text_download_pkg_done));
                            txtTitleDownload.setText(DialogDownloadStickerInMenu.this.getString(R.string.text_download_success));
                            // Unpacks the saved zip into extractDir before marking the pack
                            // unlocked and enabling paging again. Setting downloaded makes the
                            // next close-row tap report onDone.
                            ZipExtractor.unzip(StoragePaths.zipDir + nameZip, StoragePaths.extractDir);
                            getCurrentSticker().setUnlock(true);
                            viewpagerShowThumbStickerNew.setPagingEnabled(true);
                            downloaded = true;
                            downloadFailed = false;
                        }


                        @Override
                        public void onError(com.downloader.Error error) {

                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }
                            tvDoneDialogSticker.setVisibility(View.VISIBLE);
                            tvPercentDialogSticker.setText(DialogDownloadStickerInMenu.this.getString(R.string.text_zero_percent));
                            progressPercentDialogSticker.setProgress(0);
                            txtTitleDownload.setText(DialogDownloadStickerInMenu.this.getString(R.string.text_check_connection));
                            tvDoneDialogSticker.setText(DialogDownloadStickerInMenu.this.getString(R.string.text_retry_download_pkg));
                            // Clearing the id and setting downloadFailed makes the next done tap
                            // retry, and lets navigation and unlock proceed.
                            downloadId = 0;
                            downloadFailed = true;
                            downloaded = false;
                            viewpagerShowThumbStickerNew.setPagingEnabled(true);
                        }
                    });
        }
    }


    private void resetDownloadId() {
        downloadId = 0;
    }



    private void onDownloadProgress(com.downloader.Progress progress) {
        // The percentage is computed in long arithmetic before the activity check; for example,
        // 2,500,000 of 10,000,000 bytes gives 25.
        long percent = (progress.currentBytes * 100L / progress.totalBytes);
        if ((getActivity() == null || getActivity().isFinishing())) {
            return;
        }
        progressPercentDialogSticker.setProgress((int) percent);
        tvPercentDialogSticker.setText(getString(R.string.text_download_percent, percent, "%"));
        // Paging stays off while bytes arrive, so the page cannot change during the running job.
        viewpagerShowThumbStickerNew.setPagingEnabled(false);

    }

    @Override
    public void onDestroy() {
        // Drops the host callback so later clicks cannot reach a destroyed host.
        callback = null;
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        // Dismisses with state loss allowed, and only while attached to a live activity; in any
        // other case the call does nothing.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

}
