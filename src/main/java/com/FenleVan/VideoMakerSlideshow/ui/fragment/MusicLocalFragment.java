/*
 * Lists the device's music in a RecyclerView backed by MusicAdapter, loading it through
 * MusicLoader once storage read permission is held. The fragment records which row the adapter
 * reports as selected, so that pausing can deselect it. It forwards an add action with the track's
 * name, duration in seconds, path and chosen range to the ExportListener. It releases the
 * adapter's player on destroy and its ad on detach.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.callback.ExportListener;
import com.FenleVan.VideoMakerSlideshow.model.MusicTrack;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.MusicAdapter;
import com.FenleVan.VideoMakerSlideshow.util.MusicLoader;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Mobile" tab of the music screen: the device's mp3 tracks. Adding one returns it through
 * the ExportListener, as the online tab does.
 */
public class MusicLocalFragment extends Fragment implements MusicAdapter.OnMusicActionListener {
    /**
     * The adapter holds this same list, so loadLocalMusic refills it in place and only has to
     * notify.
     */
    private List<MusicTrack> musicList = new ArrayList<>();
    private MusicAdapter adapter;
    private RecyclerView recyclerView;
    private ExportListener musicListener;
    /**
     * Adapter position of the selected row; -1 means none.
     */
    private int selectedPosition = -1;

    public static MusicLocalFragment newInstance(String tabName, ExportListener musicListener) {
        MusicLocalFragment fragment = new MusicLocalFragment();
        Bundle args = new Bundle();
        args.putString("tab_music", tabName);
        fragment.setArguments(args);
        // Kept in a field, not the arguments, so a fragment the system re-creates from its
        // arguments has none, and onAddMusic then ignores adds.
        fragment.musicListener = musicListener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_online, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter exists before the permission branch, so loadLocalMusic can notify it on the
        // direct path.
        adapter = new MusicAdapter(getActivity(), musicList);
        adapter.setMusicListener(this);
        recyclerView.setAdapter(adapter);

        // MusicActivity answers request 101 by calling loadLocalMusic, or closes on denial.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadLocalMusic();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
        return view;
    }

    public void loadLocalMusic() {
        List<MusicTrack> tracks = MusicLoader.queryMusicTracks(getActivity());
        musicList.clear();
        // A null query result leaves the list empty.
        if (tracks != null) {
            musicList.addAll(tracks);
        }
        // Null until onCreateView has run, so an early call only fills the list.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void stopMusic() {
        if (selectedPosition != -1 && recyclerView != null) {
            MusicAdapter.MusicViewHolder holder = (MusicAdapter.MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
            // The holder exists only while the row is on screen; otherwise the position is kept
            // and nothing is deselected.
            if (holder != null) {
                holder.deselectMusic();
                selectedPosition = -1;
            }
        }
    }

    @Override
    public void onAddMusic(int position, int start, int end) {
        // Ignores positions outside the current list.
        if (musicListener != null && position >= 0 && position < musicList.size()) {
            MusicTrack track = musicList.get(position);
            // The duration is in seconds, taken from the track's millisecond string; start and end
            // pass through unchanged.
            musicListener.onExportDone(track.getName(), track.getDuration(), track.getPath(), start, end);
        }
    }

    @Override
    public void onItemSelected(int position) {
        selectedPosition = position;
    }

    @Override
    public void onPause() {
        // Leaving the screen silences the selected row's preview.
        stopMusic();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (adapter != null) {
            adapter.destroyAd();
        }
        super.onDetach();
    }
}
