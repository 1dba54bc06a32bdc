/*
 * Shows a list of music tracks (bundled asset tracks first, then either Realm-cached records or a
 * list fetched from the server) and lets the user download a track's audio file and pass a chosen
 * clip to an ExportListener. When cached records exist and the network is up, a remote-config
 * counter is compared with a stored preference value: a change triggers a server fetch, otherwise
 * the cache is shown. Downloads run through PRDownloader, with downloadId, isDownloading and
 * selectedPosition shared by the start, progress, completion, error, cancel and stop paths. Row
 * updates scroll to selectedPosition and wait 100 ms before looking up that row's view holder.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.api.MusicService;
import com.FenleVan.VideoMakerSlideshow.api.response.MusicListResponse;
import com.FenleVan.VideoMakerSlideshow.callback.ExportListener;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.database.RealmManager;
import com.FenleVan.VideoMakerSlideshow.render.ThemeUtils;
import com.FenleVan.VideoMakerSlideshow.model.Music;
import com.FenleVan.VideoMakerSlideshow.ui.activity.MusicActivity;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.MusicChooseAdapter;
import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.android.gms.tasks.Task;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicOnlineFragment extends Fragment implements MusicChooseAdapter.MusicActionListener{
    private static final String TAG = "MusicOnlineFragment";
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by a
     * notify call to appear on screen.
     */
    private List<Music> musicList = new ArrayList<>();

    private MusicChooseAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Realm query result from loadMusicList, kept so showCachedMusic can append it later.
     */
    private List<Music> music;

    /**
     * Row being downloaded or selected, or -1 for none; set by onDownloadRequested and
     * onSelectionChanged and read by the download callbacks.
     */
    private int selectedPosition = -1;

    private boolean isDownloading = false;
    /**
     * Id returned by PRDownloader for the current download, reset to -1 on completion, error,
     * cancel or stop.
     */
    private int downloadId = -1;
    private ExportListener musicListener;
    private AudioFileManager audioFileManager;
    private UiHandler uiHandler;
    /**
     * Together with isRemoteResponded, lets whichever of the config callback or the uiHandler
     * runnable runs first decide what is shown; the later one then does nothing visible.
     */
    private boolean isTimedOut = false;
    private boolean isRemoteResponded = false;
    /**
     * Starts at 1, the same default getReloadFlag uses; replaced by the remote value and persisted
     * after a successful server load.
     */
    private int remoteReloadCount = 1;
    private RecyclerView recyclerView;

    /**
     * The listener is kept only in the field, not in the arguments bundle; whenever it is null,
     * onPlayRequested shows the failure toast instead of exporting.
     */
    public static MusicOnlineFragment newInstance(String tabName, ExportListener musicListener) {
        MusicOnlineFragment fragment = new MusicOnlineFragment();
        Bundle args = new Bundle();
        args.putString("tab_music", tabName);
        fragment.setArguments(args);
        fragment.musicListener = musicListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable  Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Appends without notifying the adapter; the callers that follow notify.
     */
    public void loadLocalMusic() {
        List<Music> locals = ThemeUtils.loadMusicAssets(getActivity());
        musicList.addAll(locals);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_online, container, false);
        recyclerView = view.findViewById(R.id.recycler);
        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new MusicChooseAdapter(getActivity(), musicList);
        adapter.setMusicOnlineFragment(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setActionListener(this);

        uiHandler = UiHandler.create();
        audioFileManager = AudioFileManager.getInstance(getActivity());
        // musicList is a field that outlives the view, so it is cleared before reloading to keep
        // tracks from appearing twice when the view is recreated.
        musicList.clear();
        loadLocalMusic();
        loadMusicList();

        return view;
    }

    /**
     * Four cases: cache plus network checks remote config; cache without network shows the cache;
     * no cache with network asks the server; neither shows the empty state.
     */
    private void loadMusicList() {
        music = RealmManager.getInstance().findAll(Music.class);

        if (music != null && music.size() != 0) {
            if (DeviceUtils.isNetworkAvailable(getActivity())) {
                requestRemoteConfig();
            } else {
                showCachedMusic();
            }
        } else {
            if (DeviceUtils.isNetworkAvailable(getActivity())) {
                requestMusicFromServer();
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * Appends after the asset tracks already in the list and does not clear it first.
     */
    private void showCachedMusic() {
        musicList.addAll(music);
        notifyAdapterChanged();
    }

    private void notifyAdapterChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void requestMusicFromServer() {
        Logger.log(TAG, "start requestAudioFromServer");
        // canLoadMusic can only be false when a live MusicActivity reports no network; if asset
        // tracks are already listed the request is dropped silently, otherwise the empty state is
        // shown.
        if (getActivity() != null && !canLoadMusic()) {
            if (musicList.size() > 0)
                return;
            showEmptyState();
            return;
        }
        if (getActivity() != null) {
            showLoading();
        }
        Logger.log(TAG, "start request API");
        ((MusicService) RestClient.getInstance(MusicService.class).getCustomService()).getAudio(DeviceUtils.getDeviceId())
            .enqueue(new NetworkCallback<NetResponse<MusicListResponse>>() {
                @Override
                public void onSuccess(NetResponse<MusicListResponse> response) {
                    if (getActivity() != null) {
                        hideLoading();
                    }
                    List<Music> musics = null;
                    if (response != null && response.getData() != null) {
                        musics = response.getData().getMusicList();
                    }
                    // A null or data-less response leaves the list and the cache unchanged.
                    if (musics != null) {
                        DeviceUtils.createFolder(StoragePaths.audioDir);
                        for (Music musicItem : musics) {
                            // Names that resolve outside the audio folder skip the file check but
                            // are still added to the list below; onDownloadRequested later refuses
                            // them.
                            if (!isInAudioDir(musicItem.getAudioFileName())) {
                                continue;
                            }
                            String audioFile = StoragePaths.audioDir + musicItem.getAudioFileName();
                            File file = new File(audioFile);
                            // A file already on disk marks the track as downloaded so the row can
                            // play it without downloading again.
                            if (file.exists()) {
                                musicItem.setDownload(true);
                            }
                        }
                        musicList.addAll(musics);
                        saveMusicToRealm(musics);
                        // Storing the counter that was current for this fetch makes the next
                        // opening show the cache unless the remote value changes again.
                        saveReloadFlag(remoteReloadCount);
                        notifyAdapterChanged();
                    }
                }

                @Override
                public void onFailed(NetworkError error) {
                    // Nothing to update once the fragment has left its activity.
                    if (getActivity() == null)
                        return;

                    hideLoading();
                    if (!canLoadMusic()) {
                        showEmptyState();
                    } else {
                        showMessage(StoragePaths.networkErrorMessage);
                    }
                }
            });
    }

    /**
     * Runs on the WorkQueue background thread with its own Realm instance; all Music rows are
     * deleted and the fresh list copied in one transaction, and the instance is closed in finally
     * whatever happens.
     */
    private void saveMusicToRealm(List<Music> musics) {
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                Realm realm = Realm.getDefaultInstance();
                try {
                    realm.beginTransaction();
                    // Replace the cached list with the fresh one
                    realm.where(Music.class).findAll().deleteAllFromRealm();
                    realm.copyToRealm(musics, new ImportFlag[0]);
                    realm.commitTransaction();
                } finally {
                    realm.close();
                }
            }

            @Override
            public void onPostExecute() {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    /**
     * Passes the track's stored name and duration together with the url, start and duration
     * supplied by the adapter; an out-of-range position, a null entry or a missing listener ends
     * in the failure toast.
     */
    @Override
    public void onPlayRequested(int position, String url, int start, int duration) {
        Music music = null;
        if (musicList != null && position < musicList.size()) {
            music = musicList.get(position);
            if (music != null && musicListener != null) {
                musicListener.onExportDone(music.getName(), music.getDuration(), url, start, duration);
                return;
            }
        }
        ToastUtils.show(R.string.msg_music_pick_audio_failed);
    }

    @Override // called by adapter
    public void onDownloadRequested(int position) {
        // Ignores -1, a missing list and positions past the end.
        if (position == -1 || musicList == null || position >= musicList.size()) {
            return;
        }
        selectedPosition = position;

        String url;
        String fileName;
        Music music = musicList.get(position);
        if (music != null) {
            // The download URL is the configured base URL, a fixed path segment and the track's
            // relative url.
            url = NetworkConfig.getBaseUrl() + "App/VideoEditor/" + musicList.get(position).getUrl();
            fileName = musicList.get(position).getAudioFileName();
            // The same containment check as in requestMusicFromServer, so a name like "../x.mp3"
            // is never written outside the audio folder.
            if (!isInAudioDir(fileName)) {
                ToastUtils.show(R.string.msg_music_pick_audio_failed);
                return;
            }
            com.FenleVan.VideoMakerSlideshow.util.Logger.debug(TAG, "START DOWNLOAD MUSIC: " + url);
            startDownload(url, fileName);
            return;
        }
    }

    /**
     * Resolves both paths canonically and requires the target to sit strictly inside the folder.
     * With audioDir "/data/audio/", "a.mp3" gives "/data/audio/a.mp3", which starts with
     * "/data/audio/", so true; "../a.mp3" gives "/data/a.mp3", so false. The name is appended to
     * the folder string directly, as file paths are built elsewhere here, and the added separator
     * keeps a sibling like "/data/audio2" from matching.
     */
    private static boolean isInAudioDir(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        String dir = StoragePaths.audioDir;
        try {
            File base = new File(dir == null || dir.isEmpty() ? "." : dir).getCanonicalFile();
            File target = new File((dir == null ? "" : dir) + fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * This helper and the following UI helpers act only while a non-finishing MusicActivity hosts
     * the fragment; otherwise they do nothing.
     */
    private void showLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MusicActivity)
                ((MusicActivity) getActivity()).showProgress();
        }
    }

    private void hideLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MusicActivity)
                ((MusicActivity) getActivity()).hideProgress();
        }
    }

    private void showMessage(String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MusicActivity)
                ((MusicActivity) getActivity()).showMessageDialog(message);
        }
    }

    /**
     * Returns true when there is no usable MusicActivity to ask, so only that activity's own
     * network check can return false.
     */
    public boolean canLoadMusic() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return true;
        }
        if (!(getActivity() instanceof MusicActivity)) {
            return true;
        }
        return ((MusicActivity) getActivity()).isNetworkAvailable();
    }

    public void showEmptyState() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MusicActivity)
                ((MusicActivity) getActivity()).showNetworkUnavailableMessage();
        }
    }

    /**
     * Delegates to MusicActivity.showDefaultInterstitial.
     */
    public void showRetry() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof MusicActivity)
                ((MusicActivity) getActivity()).showDefaultInterstitial();
        }
    }

    /**
     * True while the flag is set or PRDownloader reports the current id as RUNNING.
     */
    public boolean isDownloadRunning() {
        Logger.log(TAG, "isThreadDownloadRunning: downloadThemeId =" + downloadId);
        Logger.log(TAG, "isThreadDownloadRunning: isDownloading= " + isDownloading);
        boolean isAnyThemeDownloading = false;
        isAnyThemeDownloading = isDownloading
                || (downloadId != -1
                && Status.RUNNING == PRDownloader.getStatus(downloadId)
                && Status.CANCELLED != PRDownloader.getStatus(downloadId));
        return isAnyThemeDownloading;
    }

    /**
     * Does nothing without an id or once the download has completed; otherwise cancels it, clears
     * the row's download, select and loading flags and forgets the selection.
     */
    public void stopDownload() {
        if (downloadId == -1)
            return;

        if (Status.COMPLETED != PRDownloader.getStatus(downloadId)) {
            Logger.log(TAG, "stopDownload: downloadThemeId =" + downloadId);
            PRDownloader.cancel(downloadId);
            if (selectedPosition != -1 && selectedPosition < musicList.size()) {
                musicList.get(selectedPosition).setDownload(false);
                musicList.get(selectedPosition).setSelect(false);
                musicList.get(selectedPosition).setLoading(false);
            }
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = -1;
            isDownloading = false;
            downloadId = -1;
        }
    }

    /**
     * Only a running or queued download is paused.
     */
    public void pauseDownload() {
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)
                || Status.QUEUED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.pause(downloadId);
        }
    }

    public void resumeDownload() {
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
        }
    }

    /**
     * Called by the adapter so later scroll and view-holder lookups target the row the user
     * picked.
     */
    @Override
    public void onSelectionChanged(int position) {
        selectedPosition = position;
    }

    /**
     * Scrolls the selected row into view and, after the delay, calls deselect on its holder if it
     * is on screen.
     */
    public void playMusic() {
        if (selectedPosition != -1) {
            scrollToPosition(selectedPosition);
            // The scroll takes effect on the next layout pass, so the holder is looked up after
            // the delay; if the row is still not laid out, nothing happens.
            postDelayedWork(() -> {
                if (recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null) {
                    MusicChooseAdapter.MusicViewHolder selectionHolder = (MusicChooseAdapter.MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    if (selectionHolder != null) {
                        selectionHolder.deselect();
                    }
                }
            });
        }
    }

    @Override
    public void onPause(){
        Logger.log(TAG, "IS PAUSE AUDIO: " + MusicChooseAdapter.playbackBusy);
        // playbackBusy is static, so setting it affects every MusicChooseAdapter until onResume
        // clears it.
        MusicChooseAdapter.playbackBusy = true;

        // Resets playback on the selected row's holder, using the same scroll-then-delay lookup as
        // playMusic.
        if (selectedPosition != -1) {
            scrollToPosition(selectedPosition);
            postDelayedWork(() -> {
                if (recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null) {
                    MusicChooseAdapter.MusicViewHolder selectionHolder = (MusicChooseAdapter.MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    if (selectionHolder != null) {
                        selectionHolder.resetPlayback();
                    }
                }
            });
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicChooseAdapter.playbackBusy = false;
    }

    @Override
    public void onDestroy() {
        com.FenleVan.VideoMakerSlideshow.util.Logger.debug(TAG, "onDestroy() ");
        if (adapter != null) {
            // Releases the adapter's player so playback stops when the fragment is destroyed.
            adapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (adapter != null){
            adapter.destroyAd();
        }
        super.onDetach();

    }

    /**
     * Acts as a toggle on the current downloadId, whatever url is passed: a running download is
     * paused, a paused one resumed, and only otherwise does a new download start.
     */
    private void startDownload(String url, String fileName) {
        if (Status.RUNNING == PRDownloader.getStatus(downloadId) ) {
            PRDownloader.pause(downloadId);
            return;
        }

        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        } else {
            isDownloading = true;

            String dir = StoragePaths.audioDir;
            DeviceUtils.createFolder(dir);
            // The new id replaces the old one, so the status checks above and stopDownload always
            // refer to the latest download.
            downloadId = PRDownloader.download(url, dir, fileName).build()
                .setOnCancelListener(this::onDownloadCancelled)
                .setOnProgressListener(this::onDownloadProgress)
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        Logger.log(TAG, ">> onDownloadComplete " + url);
                        // State is reset before the activity check so it is cleared even when the
                        // screen is already gone.
                        isDownloading = false;
                        downloadId = -1;

                        if (getActivity() == null || getActivity().isFinishing())
                            return;

                        if (selectedPosition != -1 && selectedPosition < musicList.size()) {
                            musicList.get(selectedPosition).setDownload(true);
                            musicList.get(selectedPosition).setLoading(false);
                        }

                        scrollToPosition(selectedPosition);
                        // After the delay the track is auto-played from 0 for its full duration
                        // only while the fragment is added, visible and resumed; otherwise it is
                        // deselected. The row is refreshed and saved to Realm, and the selection
                        // is kept only if the track stayed selected.
                        postDelayedWork(new WorkQueue.Work() {
                            @Override
                            public void onWork() {
                                if (recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null) {
                                    MusicChooseAdapter.MusicViewHolder selectionHolder = (MusicChooseAdapter.MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                                    if (selectionHolder != null && isAdded()
                                            && isVisible() && isResumed()) {
                                        musicList.get(selectedPosition).setSelect(true);
                                        selectionHolder.playSound(0, musicList.get(selectedPosition).getDuration());
                                    } else if (selectionHolder != null){
                                        musicList.get(selectedPosition).setSelect(false);
                                        selectionHolder.deselect();
                                    }
                                }
                                adapter.notifyItemChanged(selectedPosition);
                                RealmManager.getInstance().saveObject((RealmModel) musicList.get(selectedPosition));

                                if (!musicList.get(selectedPosition).isSelect()) {
                                    selectedPosition = -1;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Error e) {
                        // Clears download state and the row's flags the same way stopDownload
                        // does, then shows the network toast.
                        isDownloading = false;
                        downloadId = -1;

                        if (selectedPosition != -1 && selectedPosition < musicList.size()) {
                            musicList.get(selectedPosition).setDownload(false);
                            musicList.get(selectedPosition).setSelect(false);
                            musicList.get(selectedPosition).setLoading(false);
                        }
                        adapter.notifyItemChanged(selectedPosition);
                        selectedPosition = -1;

                        ToastUtils.show(R.string.message_network_not_available);
                    }
                });

            Logger.log(TAG, "Start Download: " + downloadId);
        }
    }

    /**
     * Cancel callback registered in startDownload; it only clears the id and the flag, and
     * stopDownload resets the row itself.
     */
    private void onDownloadCancelled() {
        Logger.log(TAG, "Download Cancel: " + downloadId);
        downloadId = -1;
        isDownloading = false;
    }

    private void onDownloadProgress(Progress progress) {
        // Multiplying before dividing keeps the fraction; 2,500,000 of 10,000,000 bytes gives
        // 250,000,000 / 10,000,000 = 25.
        long percent = progress.currentBytes * 100L / progress.totalBytes;

        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (getActivity() instanceof MusicActivity) {
            // The progress bar change is posted with runOnUiThread, and a row that is off screen
            // has no holder and is skipped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicChooseAdapter.MusicViewHolder selectionHolder = (MusicChooseAdapter.MusicViewHolder)
                            recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                    if (selectionHolder != null) {
                        selectionHolder.setProgress((int) percent);
                    }
                }
            });
        }
    }

    /**
     * The fixed 100 ms delay gives a scrollToPosition call time to lay out the target row.
     */
    private void postDelayedWork(WorkQueue.Work work) {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                work.onWork();
            }
        }, 100);
    }

    private void scrollToPosition(int position) {
        recyclerView.getLayoutManager().scrollToPosition(position);
    }

    /**
     * Both flags are reset so an earlier run cannot decide this one.
     */
    private void requestRemoteConfig() {
        isTimedOut = false;
        isRemoteResponded = false;
        // The stored counter is read before fetching and passed to the callback for comparison.
        int lastChanged = getReloadFlag();
        Logger.log(TAG, "KEY: ALL_REQUEST_VIDEO_AUDIO");
        Logger.log(TAG, "LAST CHANGED: " + lastChanged);

        com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig = audioFileManager.fetchRemoteConfig(false, DefaultSettings.getDefaults());
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration)
            .addOnCompleteListener(getActivity(), (com.google.android.gms.tasks.OnCompleteListener<Void>) task -> onRemoteConfigComplete(remoteConfig, lastChanged, task));

        // Falls back to the cached list when remote config has not answered yet
        uiHandler.start(new Runnable() {
            @Override
            public void run() {
                // If the config answer has not arrived, the cache is shown now and the late answer
                // is ignored through isTimedOut.
                if (!isRemoteResponded) {
                    isTimedOut = true;
                    Logger.log(TAG, "TIMES OUT");
                    showCachedMusic();
                } else {
                    isTimedOut = false;
                }
            }
        });
    }

    /**
     * Ignored when the uiHandler runnable already showed the cache. Example: stored 3 and remote 4
     * starts a server request and, on success, stores 4; remote 3 shows the cache, and a failed
     * fetch also shows the cache.
     */
    private void onRemoteConfigComplete(com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig, int lastChanged, Task task) {
        if (!isTimedOut) {
            isRemoteResponded = true;
            remoteConfig.activateFetched();

            int newTime = 0;
            if (task.isSuccessful()) {
                newTime = (int) remoteConfig.getLong("ALL_REQUEST_VIDEO_AUDIO");
                // Set before requesting so saveReloadFlag in the success callback stores this
                // value.
                remoteReloadCount = newTime;
                Logger.log(TAG, "TIMES CHANGED: " + newTime);

                if (newTime != lastChanged) {
                    Logger.log(TAG, ">> REQUEST NEW...");
                    requestMusicFromServer();
                } else {
                    showCachedMusic();
                }
            } else {
                Logger.log(TAG, "Task UNSUCCESSFUL: ");
                showCachedMusic();
            }
        }
    }

    /**
     * Defaults to 1, matching the initial remoteReloadCount.
     */
    private int getReloadFlag() {
        return PreferenceUtils.getInt("RELOAD_LIST_AUDIO", 1);
    }

    private void saveReloadFlag(int flag) {
        PreferenceUtils.putInt("RELOAD_LIST_AUDIO", flag);
    }
}
