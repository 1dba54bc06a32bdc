/*
 * Shows one sticker pack as a five-column grid and hands tapped stickers to the host activity as
 * bitmaps. Bundled asset packs and packs whose extracted folder already holds the expected image
 * count are usable at once. Any other pack is covered by unlock views and its grid ignores taps
 * until a download dialog, reached through the unlock button, reports back through onDone or
 * onDownloadComplete. The dialog's unlock request shows a rewarded video, and a reward tells the
 * dialog to start downloading. Download state is read from disk each time it is checked, so tap
 * handling and unlock visibility follow the extracted files.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ads.AdManager;
import ads.AdStateListener;
import ads.RewardedVideoManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.DialogUtils;
import lansatix.util.PreferenceUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.callback.sticker.StickerSelectListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogDownLoadSticker;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogDownloadStickerInMenu;
import com.FenleVan.VideoMakerSlideshow.enums.BackgroundType;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker.StickerPhotoAdapter;
import com.FenleVan.VideoMakerSlideshow.util.AdHelper;
import com.FenleVan.VideoMakerSlideshow.util.AssetCopier;
import com.privoza.analytics.AnalyticsEvent;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.ListSticker;
import com.google.gson.Gson;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StickerPagerFragment extends Fragment
        implements AdapterView.OnItemClickListener, DialogDownLoadSticker.StickerDownloadCallback, DialogDownloadStickerInMenu.StickerDownloadCallback {

    /**
     * Kept after the first onCreateView, so later calls return the same inflated and bound
     * hierarchy instead of inflating again.
     */
    private View rootView;
    private StickerPhotoAdapter adapter;
    /**
     * The pack this page shows; set by newInstance or restored from the arguments in onCreateView.
     */
    private ListSticker listSticker;
    /**
     * Stays null unless the host activity implements StickerSelectListener, and then taps and
     * download results reach no one.
     */
    private StickerSelectListener listener;
    /**
     * Held so a rewarded video can start the download and onDone can dismiss the dialog.
     */
    private DialogDownloadStickerInMenu downloadDialog;

    @BindView(R.id.tv_percent_dialog_sticker) TextView tvPercentDialogSticker;
    @BindView(R.id.progress_percent_dialog_sticker) ProgressBar progressPercentDialogSticker;
    @BindView(R.id.tv_done_dialog_sticker) TextView tvDoneDialogSticker;
    @BindView(R.id.ln_download_sticker) LinearLayout lnDownloadSticker;
    @BindView(R.id.grid_sticker_image) GridView mGridStickers;
    @BindView(R.id.linear_btn_unlock_sticker) LinearLayout btnUnlockSticker;
    @BindView(R.id.frame_root_unlock) RelativeLayout rootUnlock;
    @BindView(R.id.image_icon_unlock_video) ImageView iconUnlock;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the grid can exist before a listener is set; an early tap is
        // dropped by the null checks.
        if (getActivity() instanceof StickerSelectListener) {
            listener = (StickerSelectListener) getActivity();
        }
    }

    /**
     * The pack is kept in the arguments too, so a fragment the system recreates gets it back.
     */
    public static StickerPagerFragment newInstance(ListSticker listSticker) {
        StickerPagerFragment fragment = new StickerPagerFragment();
        fragment.listSticker = listSticker;
        Bundle args = new Bundle();
        args.putParcelable("listSticker", listSticker);
        fragment.setArguments(args);
        return fragment;
    }

    private void setGridClickEnabled(boolean enabled) {
        if (enabled) {
            mGridStickers.setOnItemClickListener(this);
        } else {
            mGridStickers.setOnItemClickListener(null);
        }
    }

    private void setUnlockViewsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        btnUnlockSticker.setVisibility(visibility);
        rootUnlock.setVisibility(visibility);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (listSticker == null && getArguments() != null) listSticker = getArguments().getParcelable("listSticker");
        // Layout, binding, unlock state and adapter are set only once per instance, on the first
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list_sticker, container, false);
            ButterKnife.bind(this, rootView);
            mGridStickers.setNumColumns(5);

            // Asset packs ship with the app, so only downloadable packs are checked on disk; a
            // null pack falls to the locked branch.
            if (listSticker != null && listSticker.isAssetFile()) {
                setUnlockViewsVisible(false);
                setGridClickEnabled(true);
            } else if (listSticker != null && hasAllImageFiles(getStickerFolderPath(listSticker), listSticker.getTotalImage())) {
                setUnlockViewsVisible(false);
                setGridClickEnabled(true);
            } else {
                setUnlockViewsVisible(true);
                setGridClickEnabled(false);
                // The button's height is known only after layout, so sizing waits for the first
                // global layout pass and then removes the listener so it runs once.
                btnUnlockSticker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Scale the unlock icon and button offset to the screen size, then stop listening
                        DisplayMetrics displaymetrics = DeviceUtils.getDisplayMetrics();
                        // Scales from a 720-pixel-wide reference: on a 1080-wide screen, width is
                        // 61*1080/720 = 91 and height 49*91/61 = 73, with integer division.
                        int width = 61 * displaymetrics.widthPixels / 720;
                        int height = 49 * width / 61;
                        iconUnlock.getLayoutParams().width = width;
                        iconUnlock.getLayoutParams().height = height;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnUnlockSticker.getLayoutParams();
                        // Puts the button's bottom at half of a 360-of-1280 band: for a
                        // 1920-pixel-tall screen that is 540/2 = 270, minus a 120-pixel button
                        // gives a top margin of 150.
                        params.setMargins(0, (360 * displaymetrics.heightPixels / 1280) / 2 - btnUnlockSticker.getHeight(), 0, 0);
                        btnUnlockSticker.setLayoutParams(params);
                        DeviceUtils.removeGlobalLayoutListener(btnUnlockSticker, this);
                    }
                });
            }
            // With no pack the grid has no adapter and stays empty.
            setupAdapter();
        }
        return rootView;
    }

    private void setupAdapter() {
        if (listSticker != null) {
            adapter = new StickerPhotoAdapter(getActivity(), listSticker);
            mGridStickers.setAdapter(adapter);
        }
    }

    /**
     * Only ever unlocks; if the files are still incomplete it leaves the current views unchanged.
     */
    public void refreshUnlockState() {
        if (listSticker != null && hasAllImageFiles(getStickerFolderPath(listSticker), listSticker.getTotalImage())) {
            setUnlockViewsVisible(false);
            setGridClickEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        StickerPhotoAdapter adapter = (StickerPhotoAdapter) adapterView.getAdapter();
        if (adapter != null) {
            // The tapped pack comes from the adapter, while the file-based branch below builds its
            // path from this fragment's own pack.
            ListSticker listSticker = adapter.getSticker(position);
            String folder = listSticker.getFolder();

            if (listSticker.isAssetFile()) {
                final String typeSticker = listSticker.getTypeSticker();
                // Asset images are numbered from 1, so position 0 of folder x gives
                // stickers/ARTWORKS/x/artwork_1.png, or stickers/x/image_1.png for other types.
                final String formatPath = typeSticker.equals("ARTWORK") ? "stickers/ARTWORKS/%s/artwork_%d.png" : "stickers/%s/image_%d.png";
                String path = String.format(Locale.getDefault(), formatPath, folder, position + 1);
                // Only COLORFUL maps to COLOR; every other type, including ARTWORK, is sent as
                // ARTWORK.
                final BackgroundType type = typeSticker.equals("COLORFUL") ? BackgroundType.COLOR : BackgroundType.ARTWORK;

                try {
                    if (getContext() != null) {
                        // A missing asset throws IOException and is only printed; an undecodable
                        // one gives a null bitmap, and nothing is added.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContext().getAssets().open(path));
                        if (listener != null && bitmap != null) {
                            listener.onStickerAdded(bitmap, type);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                String typeSticker = listSticker.getTypeSticker();
                BackgroundType type = typeSticker.equals("COLORFUL") ? BackgroundType.COLOR : BackgroundType.ARTWORK;
                String path = getImagePath(this.listSticker, position);

                if (listener != null) {
                    // The decoded bitmap is passed on even if decodeFile returns null.
                    listener.onStickerAdded(BitmapFactory.decodeFile(path), type);
                }
            }
        }
    }

    private String getStickerFolderPath(ListSticker listSticker) {
        // Extracted packs live in a subfolder of StoragePaths.extractDir named by the pack's
        // folder.
        return StoragePaths.extractDir + "/" + listSticker.getFolder();
    }

    private String getImagePath(ListSticker listSticker, int position) {
        // Numbered from 1 like the assets, so position 2 maps to image_3.png.
        return getStickerFolderPath(listSticker) + "/image_" + (position + 1) + ".png";
    }

    /**
     * Test mode passes fixed test identifiers and a true flag; otherwise keys come from
     * AdManager's ad parameters.
     */
    private RewardedVideoManager createRewardedAd() {
        RewardedVideoManager.getInstance().preferAdmob();
        if (AdManager.getInstance().isTestMode()) {
            return RewardedVideoManager.getInstance().init(getActivity(), "ca-app-pub-3940256099942544/5224354917",
                    "YOUR_PLACEMENT_ID", true);
        } else {
            String adUnitId = AdManager.getInstance().getKeyAdParameter().getAdmobKeys().getNativeKey();
            String placementId = AdManager.getInstance().getKeyAdParameter().getFacebookKeys().getNativeKey();
            Logger.log("StickerPagerFragment", "REAL ADS: " + placementId);
            return RewardedVideoManager.getInstance().init(getActivity(), adUnitId, placementId, false);
        }
    }

    @butterknife.OnClick(R.id.linear_btn_unlock_sticker)
    public void onUnlockSticker() {
        // Stops before the dialog when offline, since downloading needs the network.
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(R.string.message_network_not_available);
            Logger.log("StickerPagerFragment", "message_not_connect_network");
            return;
        }

        // The dialog receives the not-yet-downloaded packs plus this pack's index among them.
        int selectedPosition = getSelectedPosition();
        showDownloadDialog(selectedPosition);
    }

    private boolean hasAllImageFiles(String folderPath, int totalImage) {
        File folder = new File(folderPath);
        // listFiles is null when the folder is missing or not a directory, which counts as not
        // downloaded.
        if (folder.listFiles() == null) {
            return false;
        }

        if (folder.exists()) {
            // Needs an exact match: a folder with 12 files passes for a total of 12, but 11 or 13
            // fail.
            if (folder.listFiles().length == totalImage) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDownloadComplete() {
        // Unlocks unconditionally, unlike onDone, which re-checks the files first.
        setUnlockViewsVisible(false);
        setGridClickEnabled(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onStickerChanged();
        }
    }

    @Override
    public void onDownloadFailed() {
    }

    private int getSelectedPosition() {
        int selectedPosition = 0;
        // Same filtered list that showDownloadDialog sends, so the index lines up with the
        // dialog's list.
        ArrayList<ListSticker> stickers = filterNotDownloaded(loadStickerList());
        int totalStickers = stickers.size();
        String thumbBack = listSticker != null ? listSticker.getThumbBack() : null;

        // Packs are matched by thumbBack; the last match wins, and with no thumbBack or no match
        // the index stays 0.
        if (!DeviceUtils.isEmpty(thumbBack)) {
            for (int j = 0; j < totalStickers; j++) {
                String folderId = stickers.get(j).getThumbBack();
                if (thumbBack.equals(folderId)) {
                    selectedPosition = j;
                }
            }
        }
        return selectedPosition;
    }

    private void showDownloadDialog(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        // The list argument is rebuilt from the cache, so it reflects what is on disk when the
        // dialog opens.
        args.putBoolean("BUNDLE_CHECK_DOWNLOAD_STICKER", true);
        args.putParcelableArrayList("BUNDLE_LIST_DOWNLOAD_STICKER", filterNotDownloaded(loadStickerList()));
        downloadDialog = DialogDownloadStickerInMenu.newInstance(args);
        downloadDialog.setCallback(this);
        // Not cancelable, so the dialog closes only through its own controls or onDone's dismiss.
        downloadDialog.setCancelable(false);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Added to the child fragment manager under a tag, without a container, so it shows as a
        // dialog scoped to this fragment.
        transaction.add(downloadDialog, "downloadStickerInMenu");
        transaction.commit();
    }

    private ArrayList<ListSticker> filterNotDownloaded(List<ListSticker> source) {
        ArrayList<ListSticker> notDownloaded = new ArrayList<>();
        for (int i = 0, n = source.size(); i < n; i++) {
            ListSticker sticker = source.get(i);
            String path = StoragePaths.extractDir + "/" + sticker.getFolder();
            // Keeps only packs whose extracted folder fails AssetCopier.hasFileCount; an empty
            // source gives an empty list.
            if (!AssetCopier.hasFileCount(path, sticker.getTotalImage())) {
                notDownloaded.add(sticker);
            }
        }
        return notDownloaded;
    }

    /**
     * Reads the cached pack list from preferences. If nothing was cached, the empty string makes
     * Gson return null, and an empty list is returned.
     */
    private List<ListSticker> loadStickerList() {
        String json = PreferenceUtils.getString("SHARE_CACHE_STICKER_NEW", "");
        Data data = new Gson().fromJson(json, Data.class);
        if (data == null) {
            return new ArrayList<>();
        }
        return data.getListStickers();
    }

    /**
     * Re-checks the disk instead of assuming success, so the unlock views stay visible if the
     * download left files missing. A missing adapter or pack counts as not downloaded.
     */
    @Override
    public void onDone() {
        setUnlockViewsVisible(!isStickerDownloaded());
        setGridClickEnabled(isStickerDownloaded());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onStickerChanged();
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
    }

    private boolean isStickerDownloaded() {
        // A null pack counts as not downloaded.
        return listSticker != null
                && AssetCopier.hasFileCount(StoragePaths.extractDir + "/" + listSticker.getFolder(), listSticker.getTotalImage());
    }

    @Override
    public void onUnlock() {
        requestUnlock();
    }

    /**
     * Logs the unlock event, initializes the shared rewarded-video manager if it is detached,
     * shows a loading dialog, then shows the video; each listener outcome except the reward hides
     * the loading dialog.
     */
    private void requestUnlock() {
        logEvent(AnalyticsEvent.UNLOCK_STICKER_IN_EDITOR);

        if (RewardedVideoManager.getInstance().isDetached()) {
            createRewardedAd();
        }

        DialogUtils.getInstance().showLoading(getActivity(), getString(R.string.message_loading_ads));

        RewardedVideoManager.getInstance().show(new AdStateListener() {

            @Override
            public void onVideoRewarded() {
                Logger.log("StickerPagerFragment", "UNLOCKED. DOWNLOAD STICKER");
                // The download request is posted through WorkQueue instead of running inside the
                // ad callback.
                WorkQueue.getInstance().post(() -> refreshDownloadDialog());
            }

            private void refreshDownloadDialog() {
                if (downloadDialog != null) {
                    downloadDialog.onDownloadRequested();
                }
            }

            @Override
            public void onAdFailed() {
                DialogUtils.getInstance().hideLoading(getActivity());
                // The loading dialog is hidden first, then the busy toast is posted through
                // WorkQueue.
                WorkQueue.getInstance().post(() -> showBusyToast());
            }

            private void showBusyToast() {
                ToastUtils.show(R.string.text_video_system_busy, Toast.LENGTH_LONG);
            }

            @Override
            public void onVideoClosedWithoutReward() {
                DialogUtils.getInstance().hideLoading(getActivity());
            }

            @Override
            public void onVideoStarted() {
                DialogUtils.getInstance().hideLoading(getActivity());
            }
        });
    }

    private void logEvent(AnalyticsEvent type) {
        // Passes the event type to AdHelper.showAd with the current activity.
        AdHelper.showAd(getActivity(), type);
    }
}
