/*
 * Lists music tracks with per-row play, trim, download and add controls, and plays a trimmed
 * segment of a downloaded track through one shared MediaPlayer. It also places a native ad inside
 * the row at index 2. The adapter field position holds the single selected row (-1 for none) and
 * isPlaying tracks playback; every MusicViewHolder reads and writes both, so selection and
 * playback state live in the adapter rather than in any holder. A row click either plays a
 * downloaded file from the audio directory, or marks the row loading and asks the
 * MusicActionListener to download it; the listener then hears the new selection. releasePlayer
 * frees the player and destroyAd drops the ads loaded under this class's key.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.model.Music;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.MusicOnlineFragment;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTrimView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ads.AdManager;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;

public class MusicChooseAdapter extends RecyclerView.Adapter<MusicChooseAdapter.MusicViewHolder>  {
    /**
     * The time-based prefix gives each class load its own ad key. The same key is passed to
     * loadNativeAd and destroyAds in destroyAd.
     */
    private static final String adRequestId = System.currentTimeMillis() + "223";
    // When set, playSound does nothing
    public static boolean playbackBusy = false;
    /**
     * Index of the selected row in listMusic, or -1 when nothing is selected. Row clicks set it,
     * and deselect and releasePlayer clear it.
     */
    private int position = -1;
    private Context context;
    private List<Music> listMusic;
    /**
     * Created once in the constructor and reused for each track through reset. releasePlayer
     * releases it and nothing here creates a new one, so the adapter cannot play after that call.
     */
    private MediaPlayer player;
    /**
     * Carries the delayed end-of-segment callback posted by playSound. Removing all of its
     * callbacks is how a running segment timer is cancelled.
     */
    private Handler mHandler;
    private MusicActionListener actionListener;
    /**
     * True between a successful start in playSound and the next resetPlayback, stopAndReset or
     * releasePlayer.
     */
    private boolean isPlaying;
    /**
     * One inflated ad view, loaded once and then moved into whichever holder is bound at index 2,
     * so scrolling away and back reuses it instead of requesting a new ad.
     */
    private LinearLayout nativeContainer = null;
    private MusicOnlineFragment musicOnlineFragment = null;

    public void setMusicOnlineFragment(MusicOnlineFragment musicOnlineFragment) {
        this.musicOnlineFragment = musicOnlineFragment;
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isPlaying ends false whether or not a player existed, and position is cleared so no row
     * counts as selected.
     */
    public void releasePlayer() {
        if (player != null) {
            if (isPlaying)
                stopPlayer();
            player.release();
            position = -1;
        }
        isPlaying = false;
    }

    public void setActionListener(MusicActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public MusicChooseAdapter(Context context, List<Music> listMusic) {
        this.context = context;
        this.listMusic = listMusic;
        player = new MediaPlayer();
        mHandler = new Handler();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_music, parent, false);
        return new MusicViewHolder(view);
    }

    /**
     * Binding at index 2 attaches the shared ad container to this holder's adLayout. Binding any
     * other index empties and hides adLayout, because a recycled holder may still hold the
     * container from an earlier index-2 bind.
     */
    private void putAdsIfNeeded(int index, MusicViewHolder musicViewHolder) {
        if (musicViewHolder == null) {
            return;
        }
        if (index == 2) {
            // On the first bind at index 2, the container is inflated without a parent. It is
            // attached to the holder only in the load callback, and the load is requested only
            // when the ad feature is enabled.
            if (nativeContainer == null) {
                // Load for the first time
                nativeContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_advanced, null);
                AdHandler adHandler = new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        // Put our fetched Ad and show all
                        ViewParent v = nativeContainer.getParent();
                        if (v != null) {
                            ((ViewGroup)v).removeView(nativeContainer);
                        }
                        musicViewHolder.adLayout.addView(nativeContainer);
                        musicViewHolder.adLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {

                    }
                };
                if (AdManager.getInstance().isFeatureEnabled()) {
                    AdManager.getInstance().loadNativeAd((Activity) context,
                            nativeContainer,
                            NativeAdViews.createAdmobAppInstall100((Activity) context),
                            NativeAdViews.createFacebookAdvancedNative((Activity) context),
                            ThumbHeight.HEIGHT_100DP,
                            adHandler,
                            adRequestId);
                }
            } else { // There is already a ready-to-use ad container. Just put it back to use.
                // Detach from the holder that showed the container before, then add it here,
                // because a View can have only one parent.
                ViewParent v = nativeContainer.getParent();
                if (v != null) {
                    ((ViewGroup)v).removeView(nativeContainer);
                }
                musicViewHolder.adLayout.addView(nativeContainer);
                musicViewHolder.adLayout.setVisibility(View.VISIBLE);
            }
        } else { // Reset ads
            musicViewHolder.adLayout.removeAllViews();
            musicViewHolder.adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // bind runs before the ad step. Ad placement uses the raw adapter position, so the row at
        // index 2 shows both its track and the ad.
        holder.bind(listMusic.get(position));
        putAdsIfNeeded(position, holder);
    }

    @Override
    public int getItemCount() {
        return listMusic != null ? listMusic.size() : 0;
    }

    public void destroyAd() {
        // Releases whatever AdManager tracks under this class's key. The key is static, so every
        // instance of this adapter shares it.
        AdManager.getInstance().destroyAds(adRequestId);
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder implements CustomTrimView.OnTrimListener{
        private TextView tvDuration;
        private TextView tvName;
        private TextView tvAdd;
        private ImageView imgPlay;
        private RelativeLayout rlDetailMusic;
        private LinearLayout llContainer;
        private CustomTrimView trimView;
        private ImageView imgDownload;
        private CircularProgressBar circularProgressBar;
        private ImageView imgDisk;
        private View viewLine;
        private View viewLineBottom;
        private LinearLayout adLayout;
        MusicViewHolder(View itemView) {
            super(itemView);
            tvDuration = (TextView) itemView.findViewById(R.id.tvTime);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvAdd = (TextView) itemView.findViewById(R.id.tvAdd);
            imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            rlDetailMusic = (RelativeLayout) itemView.findViewById(R.id.rlDetailMusic);
            llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);
            trimView = (CustomTrimView) itemView.findViewById(R.id.trimView);
            imgDownload = itemView.findViewById(R.id.imgDownMusic);
            circularProgressBar = (CircularProgressBar) itemView.findViewById(R.id.circularProgress);
            imgDisk = (ImageView) itemView.findViewById(R.id.iv_disk);
            adLayout = itemView.findViewById(R.id.linear_ad_music_online);
            trimView.setOnTrimListener(this);
            viewLine = itemView.findViewById(R.id.view_music);
            viewLineBottom = itemView.findViewById(R.id.view_music_bottom);
            DeviceUtils.setOnCustomClick(tvAdd, (v, event) -> addToVideo(v, event));
            llContainer.setOnClickListener((v) -> onRowClick(v));
            imgPlay.setOnClickListener((v) -> onPlayClick(v));
        }

        /**
         * Sends the full path of the track at the adapter's selected index, the trim bounds from
         * this row's trim view, and this row's own adapter position. Nothing is sent until some
         * row is selected.
         */
        private void addToVideo(View v, MotionEvent e) {
            if (actionListener != null && position != -1) {
                String path = StoragePaths.audioDir + listMusic.get(position).getAudioFileName();
                actionListener.onPlayRequested(getAdapterPosition(), path, trimView.getTimeStart(), trimView.getTimeEnd());
            }
        }

        /**
         * While a download is running, a click only shows the retry UI. For a downloaded track it
         * moves the selection and plays from 0 to the track's duration, or toggles playback when
         * the same row is clicked again. For a track not on disk it marks the row loading, pauses
         * playback and asks the listener to download. Unless an early return fires, the listener
         * then hears the selected index.
         */
        private void onRowClick(View v) {
            if (musicOnlineFragment != null && musicOnlineFragment.isDownloadRunning()) {
                musicOnlineFragment.showRetry();
                return;
            }
            // isDownload is refreshed from the file system in bind, so it reflects whether the
            // file existed when this row was last bound.
            if (listMusic.get(getAdapterPosition()).isDownload()) {
                /*==== This music is already downloaded ====*/
                if (position == -1) {
                    /*==== We haven't selected ANY audio yet ====*/
                    listMusic.get(getAdapterPosition()).setSelect(true);
                    listMusic.get(getAdapterPosition()).setLoading(false);
                    listMusic.get(getAdapterPosition()).setDownload(true);
                    notifyItemChanged(getAdapterPosition());
                    position = getAdapterPosition();
                    imgPlay.setImageResource(R.drawable.icon_pause);
                    startRotateDisk();
                    playSound(0, listMusic.get(position).getDuration());
                } else if (position != getAdapterPosition()) {
                    /*==== We had selected a DIFFERENT audio before ====*/
                    listMusic.get(position).setSelect(false);
                    listMusic.get(position).setLoading(false);
                    listMusic.get(getAdapterPosition()).setSelect(true);
                    listMusic.get(getAdapterPosition()).setLoading(false);
                    listMusic.get(getAdapterPosition()).setDownload(true);
                    // Both the old and the new row are rebound, so the old row's detail area hides
                    // and the new row's shows.
                    notifyItemChanged(position);
                    notifyItemChanged(getAdapterPosition());
                    // The old track is stopped and its segment timer cleared before position
                    // moves; playSound then builds its path from the new position.
                    stopAndReset();
                    position = getAdapterPosition();
                    playSound(0, listMusic.get(position).getDuration());
                    startRotateDisk();
                } else {
                    /*==== We had selected THIS audio before ====*/
                    if (isPlaying) {
                        // Clicking the selected row while it plays pauses it; otherwise the track
                        // restarts from its beginning.
                        resetPlayback();
                    } else {
                        playSound(0, listMusic.get(position).getDuration());
                    }
                }
            } else {
                /*===== This audio is not downloaded ====*/
                if (musicOnlineFragment != null && !musicOnlineFragment.canLoadMusic()) {
                    musicOnlineFragment.showEmptyState();
                    return;
                }
                if (position == -1) {
                    /*==== We haven't selected ANY audio yet ====*/
                    listMusic.get(getAdapterPosition()).setLoading(true);
                    notifyItemChanged(getAdapterPosition());
                } else if (position != getAdapterPosition()) {
                    /*==== We had selected a DIFFERENT audio before ====*/
                    listMusic.get(position).setLoading(false);
                    listMusic.get(position).setSelect(false);
                    listMusic.get(getAdapterPosition()).setLoading(true);
                    notifyItemChanged(position);
                    notifyItemChanged(getAdapterPosition());
                } else {
                    /*==== We had selected THIS audio before ====*/
                    listMusic.get(getAdapterPosition()).setLoading(true);
                    notifyItemChanged(getAdapterPosition());
                }
                if (actionListener != null) {
                    // Any playing segment is paused and its timer cancelled before the download is
                    // requested. With no listener, the row is still marked loading and selected,
                    // but no request is made.
                    resetPlayback();
                    actionListener.onDownloadRequested(getAdapterPosition());
                }
                // Selection moves to the downloading row right away, so once the file exists a
                // later click on it takes the same-row branch.
                position = getAdapterPosition();
            }
            if (actionListener != null) {
                actionListener.onSelectionChanged(position);
            }
        }

        private void onPlayClick(View v) {
            // Toggles on the adapter-wide isPlaying, so the play icon of any row pauses whatever
            // is playing. With nothing selected, a play tap does nothing.
            if (isPlaying) {
                resetPlayback();
            } else {
                if (position != -1) {
                    playSound(0, listMusic.get(position).getDuration());
                    showPlaying();
                }
            }
        }

        /**
         * Pauses only, keeping the data source; a later playSound resets the player anyway. pause
         * can throw IllegalStateException in some player states, so the call is guarded and the
         * exception caught.
         */
        private void pausePlayback() {
            if (player == null) {
                return;
            }
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * Differs from stopAndReset by pausing rather than stopping the player. Both cancel the
         * segment timer by removing every callback on mHandler.
         */
        public void resetPlayback() {
            isPlaying = false;
            mHandler.removeCallbacksAndMessages(null);
            pausePlayback();
            imgPlay.setImageResource(R.drawable.icon_play);
            imgDisk.setAnimation(null);
        }

        private void showPlaying() {
            imgPlay.setImageResource(R.drawable.icon_pause);
            startRotateDisk();
        }

        private void stopAndReset() {
            stopPlayer();
            mHandler.removeCallbacksAndMessages(null);
            isPlaying = false;
            imgPlay.setImageResource(R.drawable.icon_play);
            imgDisk.setAnimation(null);
        }

        /**
         * With nothing selected, this clears this row's flags. Otherwise it clears the selected
         * row, which may not be this holder's row, and sets position to -1. Playback stops in both
         * cases.
         */
        public void deselect() {
            /*==== Deselect this view ====*/
            if (position == -1) {
                /*==== We haven't selected ANY audio yet ====*/
                listMusic.get(getAdapterPosition()).setSelect(false);
                listMusic.get(getAdapterPosition()).setLoading(false);
                notifyItemChanged(getAdapterPosition());
                stopAndReset();
            } else {
                /*==== An audio is selected ====*/
                listMusic.get(position).setSelect(false);
                listMusic.get(position).setLoading(false);
                notifyItemChanged(position);
                stopAndReset();
                /* We have no audio now */
                position = -1;
            }
        }

        /**
         * start and end are in seconds. The player seeks to start*1000 ms, and a callback posted
         * (end-start)*1000 ms later pauses it; for example, a trim of 10 to 25 seeks to 10000 ms
         * and pauses after 15000 ms. reset returns the player to idle so a new data source can be
         * set.
         */
        public void playSound(int start, int end) {
            /*==== Play the audio from ${start} - ${end} ====*/
            if (playbackBusy) {
                return;
            }
            player.reset();
            /*==== Process the UI ====*/
            startRotateDisk();
            /*==== Try to load the audio ====*/
            String path = "";
            try {
                if (position != -1) {
                    path = StoragePaths.audioDir + listMusic.get(position).getAudioFileName();
                }
                player.setDataSource(path);
                player.prepare();
                player.seekTo(start * 1000);
                player.start();
                /*==== Schedule a checkpoint, ${end} - ${start} seconds from now ====*/
                mHandler.postDelayed(() -> onSegmentEnd(), (end - start) * 1000);
                /*==== Update the tracking flag ====*/
                isPlaying = true;
                imgPlay.setImageResource(R.drawable.icon_pause);
                startRotateDisk();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Checking isPlaying turns a timer that fires after a manual pause into a no-op.
         */
        private void onSegmentEnd() {
            if (isPlaying) {
                resetPlayback();
            }
        }

        /**
         * Bind re-derives isDownload from whether the file exists in the audio directory, so a
         * finished download shows on the next rebind with no other bookkeeping. The detail area,
         * add button and divider lines show only for a row that is both downloaded and selected.
         * The download icon hides once the file exists or a download is in progress.
         */
        void bind(Music music) {
            tvDuration.setText(music.getDurationText());
            tvName.setText(music.getName());
            trimView.setDuration(music.getDuration());
            circularProgressBar.setVisibility(music.isLoading() ? View.VISIBLE : View.GONE);
            // Progress restarts at 0 on each bind; the holder's setProgress updates it afterwards.
            circularProgressBar.setProgress(0);
            // The icon follows selection, not isPlaying, so a selected row shows the pause icon
            // after a rebind.
            imgPlay.setImageResource(music.isSelect() ? R.drawable.icon_pause : R.drawable.icon_play);
            /*==== See if this audio has been downloaded already or not ====*/
            File file = new File(StoragePaths.audioDir + music.getAudioFileName());
            music.setDownload(file.exists());

            if (music.isDownload() && music.isSelect()) {
                tvAdd.setVisibility(View.VISIBLE);
                rlDetailMusic.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                viewLineBottom.setVisibility(View.VISIBLE);
                startRotateDisk();
            } else {
                tvAdd.setVisibility(View.GONE);
                rlDetailMusic.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
                viewLineBottom.setVisibility(View.GONE);
                imgDisk.setAnimation(null);
            }
            if (music.isDownload() || music.isLoading()) {
                imgDownload.setVisibility(View.GONE);
            } else {
                imgDownload.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Starts a fresh endless rotation about the view's centre, one turn per 1500 ms at
         * constant speed. Calling it again replaces the running animation and restarts it from 0
         * degrees.
         */
        private void startRotateDisk() {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1500);
            imgDisk.startAnimation(rotateAnimation);
        }

        @Override
        public void onTrimChanged(int startPos, int endPos) {
            stopAndReset();
            playSound(startPos, endPos);
        }

        public void setProgress(int progress){
            if(circularProgressBar != null) {
                circularProgressBar.setProgress(progress);
            }
        }
    }

    public interface MusicActionListener {
        void onPlayRequested(int position, String audioFilePath, int trimStartSec, int trimEndSec);
        void onSelectionChanged(int selectedPosition);
        void onDownloadRequested(int itemPosition);
    }
}
