/*
 * Lets the user pick one video, either from a device folder or freshly recorded with the camera,
 * and opens VideoTrimmerActivity with it. After permission is granted, a background scan fills the
 * folder list. Tapping a folder swaps the folder list for that folder's videos, and back swaps
 * them again. A picked video and a recorded one both go through onVideoChosen, which either opens
 * the trimmer at once or first registers an AdHandler with AdManager. That choice depends on
 * network state, the SHOW_FULL_AD_HOUSE extra and AdTimer. Request code 202 serves both the camera
 * permission and the capture result, and 102 the storage permission.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.PermissionUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.util.PermissionRequester;
import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.VideoFolder;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.VideoFolderAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.VideoListAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListVideoActivity extends BaseActivity implements CustomClickListener, VideoFolderAdapter.OnVideoFolderClickListener,
        VideoListAdapter.VideoActionListener {

    /**
     * Read from the launching intent and handed on unchanged to the trimmer under the same "type"
     * key.
     */
    private String type;
    private LinearLayout listBackLayout, cameraLayout;
    private ImageView imgBack, takeVideoButton;
    private GradientTextView folderNameText;
    private RecyclerView folderRecycler, videoRecycler;
    private VideoFolderAdapter folderAdapter;
    private VideoListAdapter videoAdapter;
    private LinearLayoutManager folderLayoutManager, videoLayoutManager;
    /**
     * Set by openCamera before the capture starts and read back in onActivityResult to build the
     * recorded Video; outputPath stays null until the camera has been opened once.
     */
    private String outputPath, fileName;
    /**
     * Both lists are only cleared and refilled, never reassigned, so each field stays the same
     * instance that initViews handed to its adapter.
     */
    private List<VideoFolder> folders = new ArrayList<>();
    private List<Video> videos = new ArrayList<>();
    /**
     * When true, the next chosen video skips the ad path; openTrimmer clears it, so it affects at
     * most one opening.
     */
    private boolean showFullAd = false;

    @Override
    protected void initViews() {
        type = getIntent().getStringExtra("type");
        showFullAd = getIntent().getBooleanExtra("SHOW_FULL_AD_HOUSE", false);
        cameraLayout = findViewById(R.id.ln_call_camera);
        imgBack = findViewById(R.id.imgBack);
        takeVideoButton = findViewById(R.id.iv_Photograph_video);
        folderNameText = findViewById(R.id.tvNameFolder);
        listBackLayout = findViewById(R.id.ln_list_video_back);

        folderRecycler = findViewById(R.id.recyclerFolder);
        folderLayoutManager = new LinearLayoutManager(this);
        folderAdapter = new VideoFolderAdapter(this, folders);
        folderRecycler.setLayoutManager(folderLayoutManager);
        folderRecycler.setAdapter(folderAdapter);
        folderAdapter.setOnVideoFolderClickListener(this);

        videoRecycler = findViewById(R.id.recyclerVideo);
        videoLayoutManager = new LinearLayoutManager(this);
        videoAdapter = new VideoListAdapter(this, videos, 1, false);
        videoRecycler.setLayoutManager(videoLayoutManager);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setListener(this);

        // Folder loading is not started here; it runs from onPermissionResult or from the 102
        // branch of onRequestPermissionsResult. The folder list starts visible and the video list
        // hidden, which is the state onBackPressed tests.
        requestStoragePermission();
        folderRecycler.setVisibility(View.VISIBLE);
        videoRecycler.setVisibility(View.GONE);

        scaleViewToWidth(imgBack, 13, 23);
        scaleViewToWidth(takeVideoButton, 52, 42);
        setClickListeners();
    }

    private void setClickListeners() {
        DeviceUtils.setOnCustomClick(listBackLayout, this);
        DeviceUtils.setOnCustomClick(cameraLayout, this);
    }

    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ln_call_camera:
                // Request code 202 matches the camera branch of onRequestPermissionsResult and the
                // capture check in onActivityResult.
                PermissionRequester.requestCameraPermission(this, 202,
                        this::openCamera);
                break;
            case R.id.ln_list_video_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPermissionResult() {
        super.onPermissionResult();
        // Each permission result reloads the folder list from scratch.
        loadFolders();
    }

    private void loadFolders() {
        showProgress();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            // Carries the scan result from doInBackground to onPostExecute; if the scan returns
            // null, the folder list ends up empty rather than keeping old entries.
            private List<VideoFolder> folderList;

            @Override
            public void doInBackground() {
                folderList = VideoUtils.listVideoFolders(ListVideoActivity.this);
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                // The shared list is replaced on the main thread, together with the refresh.
                folders.clear();
                if (folderList != null)
                    folders.addAll(folderList);
                folderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void openCamera() {
        // The recording goes to a Temp folder under the app's internal files directory, named from
        // the current time in milliseconds.
        File tempDir = new File(getFilesDir(), "Temp");
        DeviceUtils.createFolder(tempDir.getAbsolutePath());
        fileName = "Video..." + System.currentTimeMillis();
        File tempFile = new File(tempDir, fileName);
        outputPath = tempFile.getAbsolutePath();
        DeviceUtils.createFolder(StoragePaths.tempDir);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The capture app cannot write to this private path directly, so the file is exposed
        // through a FileProvider content URI; the authority string must match the provider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(this, "com.videomaker.photos.music.videoeditor.slideshow.provider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Every activity able to handle the capture intent is granted read and write access to the
        // URI, since any of them may end up handling it.
        List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;

            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }

        try {
            startActivityForResult(intent, 202);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.msg_not_open_camera);
        }
    }

    @Override
    public void onBackPressed() {
        // Two-level navigation: from the folder list, back leaves the screen; from a folder's
        // videos, it returns to the folder list and restores the default title.
        if (folderRecycler.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else {
            folderRecycler.setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
            folderNameText.setText(getString(R.string.text_select_video));
        }
    }

    @Override
    public void onDeleteClick(int position) {

    }

    @Override
    public void onItemClick(int position) {
        onVideoChosen(videos.get(position));
    }

    /**
     * Either way the handler ends up registered with AdManager; only the loaded-interstitial case
     * adds the dialog and the delay.
     */
    private void runWithAd(AdHandler adHandler) {
        if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
            // show a loading dialog first and hand the listener over after 800 ms
            AlertDialog dialog = DialogUtils.showLoadingDialog(this);
            WorkQueue.getInstance().postDelayed(() -> runAfterDialog(dialog, adHandler), 800);
        } else {
            AdManager.getInstance().setAdListener(adHandler);
        }
    }

    private void runAfterDialog(AlertDialog dialog, AdHandler adHandler) {
        DialogUtils.dismissDialog(this, dialog);
        AdManager.getInstance().setAdListener(adHandler);
    }

    /**
     * Decision order: being offline or having showFullAd set opens the trimmer directly; a running
     * AdTimer also does. An expired timer goes through an AdHandler whose show callback opens the
     * trimmer, and any other timer state opens directly. For example, a second pick made while the
     * timer started by the first openTrimmer is still running goes straight through.
     */
    private void onVideoChosen(Video video) {
        if (!DeviceUtils.isNetworkAvailable(this) || showFullAd) {
            openTrimmer(video);
            return;
        }
        if (AdTimer.getInstance().isRunning()) {
            openTrimmer(video);
        } else if (AdTimer.getInstance().isExpired()) {
            runWithAd(new AdHandler() {
                @Override
                public void show() {
                    openTrimmer(video);
                }

                @Override
                public void pause() {
                    // While the ad is paused, views are disabled through ClickGuard.
                    ClickGuard.disableViews();
                }

                @Override
                public void load(AdNetwork adNetwork) {
                    // ignore on load
                }

                @Override
                public void destroy() {
                }
            });
        } else {
            openTrimmer(video);
        }
    }

    private void openTrimmer(Video video) {
        // Clears the one-shot flag and restarts AdTimer, which lets later picks take the direct
        // branch while the timer runs.
        showFullAd = false;
        AdTimer.getInstance().start();
        Intent intent = new Intent(this, VideoTrimmerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putParcelable("video", video);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onFolderClick(int position) {
        videoRecycler.setVisibility(View.VISIBLE);
        folderRecycler.setVisibility(View.GONE);
        // Copies the tapped folder's videos into the shared list; onItemClick later indexes this
        // same list by adapter position.
        folderNameText.setText(folders.get(position).getName());
        videos.clear();
        videos.addAll(folders.get(position).getVideos());
        videoAdapter.notifyDataSetChanged();
    }

    @RequiresApi
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0)
            return;
        // The outcome is decided by the current status of the first requested permission, then
        // confirmed against grantResults for the specific request code; codes other than 202 and
        // 102 do nothing.
        boolean granted = ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            if (requestCode == 202 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openCamera();
            if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            }
        } else {
            if (requestCode == 202) {
                // A denied camera permission leads to the settings dialog only when the system
                // reports that no rationale should be shown; otherwise nothing more happens.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                    PermissionUtils.showSettingsDialog(this, false, false);
            }

            if (requestCode == 102) {
                // For storage, the same check chooses between the settings dialog and a rationale
                // dialog that asks again with code 102.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                    PermissionUtils.showSettingsDialog(this, false, true);
                else {
                    PermissionUtils.showRationaleDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            102, true, false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with code 202 is handled; a cancelled recording leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK && requestCode == 202) {
            // video recorded by the camera
            if (!DeviceUtils.isEmpty(outputPath)) {
                // The duration from VideoUtils is narrowed to int before the Video is built.
                Video video = new Video(outputPath, fileName, (int) VideoUtils.getVideoDuration(outputPath));
                onVideoChosen(video);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before initViews created the adapters.
        if (folderAdapter != null) {
            folderAdapter.releaseAds();
        }

        if (videoAdapter != null) {
            videoAdapter.destroyAd();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_video;
    }
}
