/*
 * Shows the MP3 files found under StoragePaths.baseDir in a vertical list, sorted longest first,
 * and lets the user open one in SaveActivity or delete it. initComponents builds the list and its
 * adapter, and loadData then fills that same list on the calling thread, so setupRecycler has to
 * run before loadMp3Files. A tap on an item may pass through an interstitial ad, depending on
 * AdTimer, before the save screen opens. A delete removes the file, updates the list and the
 * empty-state layout, and flags the host activity for a refresh.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import butterknife.BindView;

import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;

import com.FenleVan.VideoMakerSlideshow.BaseFragment;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.ui.activity.MyVideoActivity;
import com.FenleVan.VideoMakerSlideshow.ui.activity.SaveActivity;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.VideoListAdapter;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Mp3GalleryFragment extends BaseFragment<MyVideoActivity>
        implements VideoListAdapter.VideoActionListener {
    @BindView(R.id.recycler_mp3_gallery)
    RecyclerView recyclerMp3Gallery;
    @BindView(R.id.txt_no_mp3)
    TextView txtNoMp3;
    @BindView(R.id.line_no_mp3)
    LinearLayout lineNoMp3;

    private VideoListAdapter adapter;
    /**
     * Handed to the adapter in setupRecycler; later loads and deletes change this same list in
     * place and then call notifyDataSetChanged, rather than giving the adapter a new list.
     */
    private List<Video> videos;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mp3_gallery;
    }

    @Override
    protected void initComponents() {
        setupRecycler();
    }

    @Override
    protected void loadData() {
        loadMp3Files();
    }

    private void setupRecycler() {
        videos = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerMp3Gallery.setLayoutManager(linearLayoutManager);
        adapter = new VideoListAdapter(activity, videos, 0, true);
        recyclerMp3Gallery.setAdapter(adapter);
        // Registers this fragment for the adapter's row callbacks, which pass a position in
        // videos.
        adapter.setListener(this);
    }

    @Override
    public void onItemClick(int position) {
        handleItemClick(position);
    }

    /**
     * There are three cases. While AdTimer is running, the save screen opens at once. Once the
     * timer has expired, an interstitial is requested and the screen opens from its show callback.
     * In any other state, the screen opens directly.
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
        // The timer is restarted on every opening, whichever branch of handleItemClick led here.
        AdTimer.getInstance().start();
        Intent intent = new Intent(activity, SaveActivity.class);
        Bundle bundle = new Bundle();
        // Only the file path is sent, under the music key with type MP3; the video gallery sends a
        // whole Parcelable under the video key instead.
        bundle.putString("music", videos.get(position).getPath());
        bundle.putString("type", "MP3");
        bundle.putBoolean("VIDEO_EDITOR", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(int position) {
        // position must still index videos. The file is deleted first, its result b goes to
        // scanMediaFile, and the row is removed from the list whatever b is.
        String url = videos.get(position).getPath();
        boolean b = new File(url).delete();
        videos.remove(position);
        adapter.notifyDataSetChanged();
        activity.scanMediaFile(url, b);
        updateEmptyView();
        activity.setNeedsRefresh(true);
    }

    private void updateEmptyView() {
        // INVISIBLE rather than GONE keeps the empty-state layout's space when there are files to
        // show.
        lineNoMp3.setVisibility(videos.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadMp3Files() {
        // Runs synchronously. If the result is null, videos stays cleared and the adapter is not
        // notified, but updateEmptyView still runs and shows the empty layout.
        List<Video> list = VideoUtils.findMp3Files(activity, StoragePaths.baseDir);
        videos.clear();
        if (list != null) {
            videos.addAll(sortByDuration(list));
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    private List<Video> sortByDuration(List<Video> list) {
        // Null or empty input is returned unchanged; otherwise the given list is passed to
        // DeviceUtils.sort and returned.
        if (list == null || list.isEmpty()) return list;

        DeviceUtils.sort(list, (video0, video1) -> {
            return compareDuration(video0, video1);
        });
        return list;
    }

    /**
     * Orders by duration, descending. For durations 5000 and 3000 it returns -1, so the 5000 item
     * comes first; equal durations return 0.
     */
    private static int compareDuration(Video o1, Video o2) {
        long d0 = o1.getDuration();
        long d1 = o2.getDuration();
        if (d0 < d1) return 1;
        if (d0 > d1) return -1;
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is assigned only in setupRecycler, so this check covers a fragment destroyed
        // before initComponents ran.
        if (adapter != null) {
            adapter.destroyAd();
        }
    }
}
