/*
 * Lists the user's saved videos, sorted longest first, and lets the user open one in SaveActivity
 * or delete it. The list is created with the fragment and handed to the adapter in initComponents.
 * loadData then fetches and sorts the videos on a WorkQueue worker and swaps them into the list
 * back in onPostExecute. Taps may show an interstitial, depending on AdTimer, before the save
 * screen opens. Deletes remove the file and the row, and flag the host activity for a refresh.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import butterknife.BindView;

import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseFragment;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.ui.activity.MyVideoActivity;
import com.FenleVan.VideoMakerSlideshow.ui.activity.SaveActivity;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.VideoListAdapter;
import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGalleryFragment extends BaseFragment<MyVideoActivity>
        implements VideoListAdapter.VideoActionListener {
    @BindView(R.id.recycler_video_gallery)
    RecyclerView recyclerVideoGallery;
    @BindView(R.id.line_no_video)
    LinearLayout lineNoVideo;

    private VideoListAdapter adapter;
    /**
     * Created together with the fragment, so it already exists when setupRecycler hands it to the
     * adapter and when onPostExecute refills it.
     */
    private List<Video> videos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_gallery;
    }

    @Override
    protected void initComponents() {
        setupRecycler();
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadVideos();
    }

    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerVideoGallery.setLayoutManager(linearLayoutManager);
        adapter = new VideoListAdapter(activity, videos, 0, false);
        recyclerVideoGallery.setAdapter(adapter);
        adapter.setListener(this);
    }

    private void loadVideos() {
        // Only the local result crosses threads: doInBackground writes it, and onPostExecute reads
        // it to refill the shared list, notify the adapter and update the empty view.
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            // Stays null when getSavedVideos returns null, which leaves videos empty and shows the
            // empty-state layout.
            private List<Video> loaded;

            @Override
            public void doInBackground() {
                List<Video> list = VideoUtils.getSavedVideos(activity);
                // Videos are loaded and sorted off the UI thread; the shared list is
                // replaced in onPostExecute together with notifyDataSetChanged.
                if (list != null) {
                    loaded = sortByDuration(list);
                }
            }

            @Override
            public void onPostExecute() {
                // Clearing before adding means a reload replaces the rows instead of appending
                // duplicates.
                videos.clear();
                if (loaded != null) {
                    videos.addAll(loaded);
                }
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private List<Video> sortByDuration(List<Video> list) {
        // Null or empty input comes back unchanged; otherwise the same list object is passed to
        // DeviceUtils.sort and returned.
        if (list == null || list.isEmpty()) return list;

        DeviceUtils.sort(list, (video0, video1) -> {
            return compareDuration(video0, video1);
        });
        return list;
    }

    /**
     * Sorts by duration, descending. Durations 3000 and 8000 return 1, so the 8000 video is placed
     * ahead; equal durations return 0.
     */
    private static int compareDuration(Video o1, Video o2) {
        long d0 = o1.getDuration();
        long d1 = o2.getDuration();
        if (d0 < d1) return 1;
        if (d0 > d1) return -1;
        return 0;
    }

    @Override
    public void onItemClick(int position) {
        handleItemClick(position);
    }

    /**
     * While AdTimer is running, the save screen opens straight away. When the timer has expired,
     * an interstitial is requested, and the screen opens only from its show callback; its pause
     * callback calls ClickGuard.disableViews. Otherwise the screen opens directly.
     */
    private void handleItemClick(final int position) {
        if (AdTimer.getInstance().isRunning()) {
            openSaveScreen(position);
        } else if (AdTimer.getInstance().isExpired()) {
            activity.showInterstitialAd(new AdHandler() {
                @Override
                public void show() {
                    openSaveScreen(position);
                }

                @Override
                public void pause() {
                    ClickGuard.disableViews();
                }

                @Override
                public void load(AdNetwork ads) {

                }

                @Override
                public void destroy() {

                }
            });
        } else {
            openSaveScreen(position);
        }
    }

    private void openSaveScreen(int position) {
        // AdTimer is restarted each time the save screen is opened, from any of the three
        // branches.
        AdTimer.getInstance().start();
        Intent intent = new Intent(activity, SaveActivity.class);
        Bundle bundle = new Bundle();
        // The whole Video is sent as a Parcelable under the video key with type VIDEO; the MP3
        // gallery sends only a path.
        bundle.putParcelable("video", videos.get(position));
        bundle.putString("type", "VIDEO");
        bundle.putBoolean("VIDEO_EDITOR", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(int position) {
        // position must be valid in videos. The delete result b is passed to scanMediaFile, and
        // the row is removed and the list refreshed regardless of b.
        String url = videos.get(position).getPath();
        boolean b = new File(url).delete();
        videos.remove(position);
        adapter.notifyDataSetChanged();
        activity.scanMediaFile(url, b);
        updateEmptyView();
        activity.setNeedsRefresh(true);
    }

    private void updateEmptyView() {
        // INVISIBLE keeps the empty-state layout's space reserved while videos are listed.
        lineNoVideo.setVisibility(videos.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against destruction before initComponents created the adapter.
        if (adapter != null) {
            adapter.destroyAd();
        }
    }
}
