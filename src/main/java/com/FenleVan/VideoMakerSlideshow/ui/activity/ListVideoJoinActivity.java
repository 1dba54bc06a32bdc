/*
 * Lets the user build a list of up to ten videos, taken from device folders or recorded with the
 * camera, and sends it to VideoJoinActivity once at least two are chosen. Folders load in the
 * background after permission is granted. Tapping a folder shows its videos, and tapping a video
 * appends it to selectedVideos, which is shown in a horizontal strip where items can be removed.
 * The start button first checks the minimum of two. It then either opens the join screen directly
 * or registers an AdHandler with AdManager, depending on network state, the SHOW_FULL_AD_HOUSE
 * extra and AdTimer. Request code 202 serves the camera permission and the capture result, and 102
 * the storage permission.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.FenleVan.VideoMakerSlideshow.util.PermissionRequester;
import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.VideoFolder;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.PhotoChooseAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.VideoFolderAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.VideoListAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListVideoJoinActivity extends BaseActivity implements CustomClickListener,
        VideoFolderAdapter.OnVideoFolderClickListener, VideoListAdapter.VideoActionListener,
        PhotoChooseAdapter.PhotoRemoveListener {

    /**
     * startLayout receives the start click, while startButton inside it only plays the press
     * animation.
     */
    private LinearLayout cameraLayout, listBackLayout, startLayout;
    private ImageView backImage, takeVideoButton;
    private GradientTextView folderNameText;
    private RecyclerView folderRecycler, videoRecycler, selectedRecycler;
    private VideoFolderAdapter folderAdapter;
    private VideoListAdapter videoAdapter;
    private PhotoChooseAdapter selectedAdapter;
    private LinearLayoutManager folderLayoutManager, videoLayoutManager, selectedLayoutManager;
    /**
     * pleaseText shows while nothing is selected; once at least one video is selected,
     * pleaseContainer with numberText replaces it.
     */
    private TextView pleaseText, numberText, startButton;
    private RelativeLayout pleaseContainer, selectNumberLayout;
    /**
     * Set by openCamera before the capture starts so that onActivityResult can find the recording.
     */
    private String outputPath, fileName;
    /**
     * Both lists are cleared and refilled, never reassigned, so each field stays the instance
     * given to its adapter in initViews.
     */
    private List<VideoFolder> folders = new ArrayList<>();
    private List<Video> videos = new ArrayList<>();
    /**
     * Kept as an ArrayList because it is passed whole through putParcelableArrayListExtra. It
     * holds at most ten entries, and additions are not checked for duplicates, so the same video
     * may appear twice.
     */
    private ArrayList<Video> selectedVideos = new ArrayList<>();
    /**
     * When true, the next start skips the ad path; openJoinScreen clears it, so it affects at most
     * one opening.
     */
    private boolean showFullAd = false;

    @Override
    protected void initViews() {
        showFullAd = getIntent().getBooleanExtra("SHOW_FULL_AD_HOUSE", false);
        backImage = findViewById(R.id.imgBack);
        cameraLayout = findViewById(R.id.ln_call_camera);
        takeVideoButton = findViewById(R.id.iv_take_video);
        folderNameText = findViewById(R.id.tvNameFolder);
        pleaseText = findViewById(R.id.tvPlease);
        numberText = findViewById(R.id.tv_number_video_join);
        startButton = findViewById(R.id.tv_start_list_video_join);
        startLayout = findViewById(R.id.linear_button_start_join);
        pleaseContainer = findViewById(R.id.rlContainerPlease);
        selectNumberLayout = findViewById(R.id.rl_select_number_video_join);
        listBackLayout = findViewById(R.id.ln_list_video_join_back);

        folderRecycler = findViewById(R.id.recyclerFolder);
        folderLayoutManager = new LinearLayoutManager(this);
        folderAdapter = new VideoFolderAdapter(this, folders);
        folderRecycler.setLayoutManager(folderLayoutManager);
        folderRecycler.setAdapter(folderAdapter);
        folderAdapter.setOnVideoFolderClickListener(this);

        videoRecycler = findViewById(R.id.recyclerVideo);
        videoLayoutManager = new LinearLayoutManager(this);
        videoAdapter = new VideoListAdapter(this, videos, 2, false);
        videoRecycler.setLayoutManager(videoLayoutManager);
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.setListener(this);

        selectedRecycler = findViewById(R.id.recyclerPhotoChoose);
        // Selected videos scroll horizontally, in the order they were added.
        selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedAdapter = new PhotoChooseAdapter(this, selectedVideos);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.setListener(this);

        // Folder loading waits for onPermissionResult or for the 102 branch of
        // onRequestPermissionsResult.
        requestStoragePermission();

        scaleViewToWidth(backImage, 13, 23);
        scaleViewToWidth(takeVideoButton, 52, 42);

        setClickListeners();
    }

    @Override
    public void onPermissionResult() {
        super.onPermissionResult();
        loadFolders();
    }

    @Override
    protected void initData() {
        // Sets the starting state: folder list shown, video list hidden, and the empty-selection
        // prompt visible.
        setupStartButtonAnimation();
        folderRecycler.setVisibility(View.VISIBLE);
        videoRecycler.setVisibility(View.GONE);
        pleaseContainer.setVisibility(View.GONE);
        pleaseText.setVisibility(View.VISIBLE);
    }

    private void loadFolders() {

        showProgress();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            // Carries the scan result from doInBackground to onPostExecute; a null result leaves
            // the folder list empty.
            private List<VideoFolder> folderList;

            @Override
            public void doInBackground() {
                folderList = VideoUtils.listVideoFolders(ListVideoJoinActivity.this);
            }

            @Override
            public void onPostExecute() {
                // If the screen is finishing when the scan completes, the result is dropped and
                // nothing is touched, not even the progress indicator.
                if (isFinishing()) {
                    return;
                }
                hideProgress();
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

    /**
     * The recording is named from the current time in milliseconds plus .mp4, inside a Temp folder
     * under the internal files directory.
     */
    private void openCamera() {
        File tempDir = new File(getFilesDir(), "Temp");
        DeviceUtils.createFolder(tempDir.getAbsolutePath());
        fileName = System.currentTimeMillis()+".mp4";
        File tempFile = new File(tempDir, fileName);
        outputPath = tempFile.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // The capture app cannot write to the private path directly, so it gets a FileProvider
        // content URI; the authority must match the provider declared for the app.
        Uri uri = FileProvider.getUriForFile(this, "com.videomaker.photos.music.videoeditor.slideshow.provider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Every activity that resolves the capture intent gets read and write access to the URI,
        // since any of them may end up handling it.
        List<ResolveInfo> resolvedIntentActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
            String packageName = resolvedIntentInfo.activityInfo.packageName;

            grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }

        try {
            startActivityForResult(intent, 202);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // With no camera app available, the user sees a toast instead of a crash.
            ToastUtils.show(R.string.msg_not_open_camera);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupStartButtonAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_click_image);
        // Starts the click animation on press and clears it on release. Returning false leaves the
        // touch unconsumed, so the button's normal touch handling still runs.
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startButton.startAnimation(animation);
                        break;
                    case MotionEvent.ACTION_UP:
                        startButton.clearAnimation();
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Two-level navigation: back leaves the screen only from the folder list; from a folder's
        // videos it returns to the folders and restores the title. The selection is kept in both
        // cases.
        if (folderRecycler.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else {
            folderRecycler.setVisibility(View.VISIBLE);
            videoRecycler.setVisibility(View.GONE);
            folderNameText.setText(getString(R.string.text_select_video));
        }
    }

    private void setClickListeners() {
        DeviceUtils.setOnCustomClick(listBackLayout, this);
        DeviceUtils.setOnCustomClick(cameraLayout, this);
        DeviceUtils.setOnCustomClick(startLayout, this);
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
            case R.id.ln_list_video_join_back:
                onBackPressed();
                break;
            case R.id.linear_button_start_join:
                // At least two selected videos are required; with zero or one, a message dialog
                // states the minimum and nothing opens.
                if (selectedVideos.size() < 2) {
                    showMessageDialog(getString(R.string.dialog_text_join_minimum_video));
                    return;
                }

                onStartJoinClicked();
                break;
        }
    }

    private void runWithAd(AdHandler adHandler) {

        // Either way the handler ends up registered with AdManager; only the loaded-interstitial
        // case adds the loading dialog and the delay.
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
     * Same decision order as for a single pick: being offline or having showFullAd set opens the
     * join screen directly, and so does a running AdTimer. An expired timer goes through an
     * AdHandler whose show callback opens it, and any other timer state opens directly.
     */
    private void onStartJoinClicked() {
        if (!DeviceUtils.isNetworkAvailable(this) || showFullAd) {
            openJoinScreen();
            return;
        }
        if (AdTimer.getInstance().isRunning()) {
            openJoinScreen();
        } else if (AdTimer.getInstance().isExpired()) {
            runWithAd(new AdHandler() {
                @Override
                public void show() {
                    openJoinScreen();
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
            openJoinScreen();
        }
    }

    private void openJoinScreen() {
        // Clears the one-shot flag and restarts AdTimer, so later starts take the direct branch
        // while the timer runs.
        showFullAd = false;
        AdTimer.getInstance().start();
        Intent intent = new Intent(this, VideoJoinActivity.class);
        // The whole selection is passed under the "videos" key, in the order it was added.
        intent.putParcelableArrayListExtra("videos", selectedVideos);
        startActivity(intent);
    }

    @Override
    public void onItemClick(int position) {
        // Indexes the list filled by onFolderClick, so a position maps to a video in the folder
        // currently shown.
        addSelectedVideo(videos.get(position));
    }

    private void addSelectedVideo(Video video) {
        // Selection is capped at ten: with ten already chosen, further taps and camera recordings
        // are ignored without any message. Scrolling to the new last index keeps the latest pick
        // in view.
        if (selectedVideos.size() < 10) {
            selectedVideos.add(video);
            selectedLayoutManager.scrollToPosition(selectedVideos.size() - 1);
            selectedAdapter.notifyDataSetChanged();
            if (selectedVideos.isEmpty()) {
                pleaseText.setVisibility(View.VISIBLE);
                pleaseContainer.setVisibility(View.GONE);
            } else {
                pleaseText.setVisibility(View.GONE);
                pleaseContainer.setVisibility(View.VISIBLE);
                // Shows the new count, for example 3 after the third pick.
                numberText.setText(getString(R.string.text_number, selectedVideos.size()));
            }
        }
    }

    @Override
    public void onRemoveClick(int position) {
        // Out-of-range positions are skipped, but the strip and labels are refreshed either way;
        // removing the only remaining item brings back the prompt.
        if (position < selectedVideos.size())
            selectedVideos.remove(position);
        selectedAdapter.notifyDataSetChanged();
        if (selectedVideos.isEmpty()) {
            pleaseText.setVisibility(View.VISIBLE);
            pleaseContainer.setVisibility(View.GONE);
        } else {
            pleaseText.setVisibility(View.GONE);
            pleaseContainer.setVisibility(View.VISIBLE);
            numberText.setText(getString(R.string.text_number_video_join, selectedVideos.size()));
        }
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
    public void onFolderClick(int position) {
        videoRecycler.setVisibility(View.VISIBLE);
        folderRecycler.setVisibility(View.GONE);
        // Copies the tapped folder's videos into the shared list that onItemClick indexes.
        folderNameText.setText(folders.get(position).getName());
        videos.clear();
        videos.addAll(folders.get(position).getVideos());
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful recording joins the selection, under the same ten-item cap, instead of
        // opening another screen; a cancelled capture changes nothing.
        if (resultCode == RESULT_OK && requestCode == 202) {
            // video recorded by the camera
            if (!DeviceUtils.isEmpty(outputPath)) {
                // The duration from VideoUtils is narrowed to int before the Video is built.
                Video video = new Video(outputPath, fileName, (int) VideoUtils.getVideoDuration(outputPath));
                addSelectedVideo(video);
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
    public void onDeleteClick(int position) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_list_video_join;
    }
}
