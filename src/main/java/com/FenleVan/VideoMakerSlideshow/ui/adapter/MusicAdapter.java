/*
 * Shows a list of music tracks where each row has a name, a duration, a trim range and an add
 * button, and tapping a row plays that track. All rows share one MediaPlayer, one Handler and the
 * isPlaying and playingPosition flags, so at most one track sounds at a time. playSegment seeks to
 * the trim start and posts a delayed pause for the trim length, and pause or stop clears that
 * timer. The row at index 2 also hosts a native ad layout that is inflated once and moved into
 * whichever holder binds that row. The owner is expected to call releasePlayer and destroyAd on
 * teardown.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.annotation.SuppressLint;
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

import ads.AdManager;
import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.model.MusicTrack;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTrimView;
import com.videomaker.photos.music.videoeditor.slideshow.R;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;

import java.io.IOException;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MusicTrack> musicList;
    private OnMusicActionListener listener;

    /**
     * Created once in the constructor and reused for every track through reset in playSegment;
     * releasePlayer releases it and leaves the reference in place.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holds only the delayed pause posted by playSegment, which is why pause and stop can safely
     * drop every callback on it.
     */
    private Handler handler;
    private boolean isPlaying;
    /**
     * -1 means no row is selected; otherwise it is the musicList index of the row whose track was
     * last loaded.
     */
    private int playingPosition = -1;

    /**
     * Inflated on the first bind of row 2, then detached and re-attached on later binds of that
     * row.
     */
    private LinearLayout adLayout = null;
    /**
     * Built once when the class loads, so loadNativeAd and destroyAd use the same tag.
     */
    private static final String adTag = System.currentTimeMillis() + "112";


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMusicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns MusicViewHolder.
        bindMusicViewHolder((MusicViewHolder) holder, position);

    }

    public MusicAdapter(Context context, List<MusicTrack> list) {
        this.context = context;
        this.musicList = list;

        mediaPlayer = new MediaPlayer();
        // The no-argument constructor ties the Handler to the looper of the thread that builds the
        // adapter.
        handler = new Handler();

        isPlaying = false;
    }

    public void setMusicListener(OnMusicActionListener listener) {
        this.listener = listener;
    }

    public MusicViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(context).inflate(R.layout.item_choose_music_mobile, parent, false);

        return new MusicViewHolder(card);
    }

    private void updateAdView(int position, MusicViewHolder holder) {
        if (holder == null) {
            return;
        }
        // The native ad is shown only in the third row and reused across rebinds
        if (position == 2) {
            if (adLayout == null) {
                adLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_advanced, null);
                AdHandler adHandler = new AdHandler() {
                    @Override
                    public void load(AdNetwork network) {
                        // A view may have only one parent, and addView throws
                        // IllegalStateException otherwise, so the layout is first removed from the
                        // container that last held it.
                        ViewParent p = adLayout.getParent();
                        if (p != null) {
                            ViewGroup viewGroup = (ViewGroup) p;
                            viewGroup.removeView(adLayout);
                        }
                        holder.adContainer.addView(adLayout);
                        holder.adContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {

                    }
                };
                // With the feature off, no ad is requested and this holder's container is left as
                // it was.
                if (AdManager.getInstance().isFeatureEnabled()) {
                    AdManager.getInstance().loadNativeAd((Activity) context,
                            adLayout, NativeAdViews.createAdmobAppInstall100((Activity) context),
                            NativeAdViews.createFacebookAdvancedNative((Activity) context), ThumbHeight.HEIGHT_100DP, adHandler, adTag);
                }

            } else {
                ViewParent p = adLayout.getParent();
                if (p != null) {
                    ViewGroup viewGroup = (ViewGroup) p;
                    viewGroup.removeView(adLayout);
                }
                holder.adContainer.addView(adLayout);
                holder.adContainer.setVisibility(View.VISIBLE);
            }

        } else {
            // Clearing the container also detaches adLayout when a recycled holder that last
            // showed row 2 is bound to another row.
            holder.adContainer.removeAllViews();
            holder.adContainer.setVisibility(View.GONE);
        }
    }

    public void bindMusicViewHolder(MusicViewHolder holder, int position) {
        holder.bind(musicList.get(position));
        updateAdView(position, holder);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        if (musicList != null) {
            return musicList.size();
        }

        return 0;
    }

    /**
     * stop is called only while playing; release always runs, and the selection index is reset so
     * the next selectMusic takes the first-selection branch.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (isPlaying) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();

            playingPosition = -1;
        }
        isPlaying = false;
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder implements CustomTrimView.OnTrimListener {
        private View bottomOffView, offView;
        private ImageView playButton;
        private CustomTrimView trimView;
        private TextView timeView, nameView, addView;
        private RelativeLayout detailLayout;
        private LinearLayout containerLayout;
        private ImageView diskView;
        private LinearLayout adContainer;

        MusicViewHolder(View view) {
            super(view);
            bottomOffView = view.findViewById(R.id.view_music_bottom_off);
            offView = view.findViewById(R.id.view_music_off);
            timeView = view.findViewById(R.id.tvTime);
            nameView = view.findViewById(R.id.tvName);
            addView = view.findViewById(R.id.tvAdd);
            playButton = view.findViewById(R.id.imgPlay);
            detailLayout = view.findViewById(R.id.rlDetailMusic);
            containerLayout = view.findViewById(R.id.llContainer);
            trimView = view.findViewById(R.id.trimView);
            diskView = (ImageView) view.findViewById(R.id.iv_disk);
            adContainer = view.findViewById(R.id.linear_ad_music_local);

            trimView.setOnTrimListener(this);

            containerLayout.setOnClickListener(view1 -> onContainerClick(view1));
            playButton.setOnClickListener(view1 -> onPlayClick(view1));
            // The add button is wired through the DeviceUtils touch hook, and onAddTouch reports
            // the current trim range for the row.
            DeviceUtils.setOnCustomClick(addView, (view1, motionEvent) -> onAddTouch(view1, motionEvent));
        }

        private void onContainerClick(View view) {
            selectMusic(getAdapterPosition());
        }

        private void onPlayClick(View view) {
            if (isPlaying) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }

        private void onAddTouch(View view, MotionEvent motionEvent) {
            if (view.getId() == R.id.tvAdd && listener != null) {
                // The trim start and end come from the trim view as they stand, whether or not the
                // user changed them.
                listener.onAddMusic(getAdapterPosition(), trimView.getTimeStart(), trimView.getTimeEnd());
            }
        }

        /**
         * Handles three cases: first selection, switching rows, or tapping the playing row to
         * toggle pause. For example, with playingPosition 1 and a tap on row 4, row 1 loses its
         * flag, both rows are rebound, the player stops, and row 4 plays from 0 for its full
         * duration.
         */
        public void selectMusic(int position) {
            if (playingPosition == -1) {
                musicList.get(position).setSelected(true);
                // Rebinding lets bind show the detail panel, the add button and the pause icon for
                // the new row.
                notifyItemChanged(position);

                playingPosition = position;
                playSegment(0, musicList.get(playingPosition).getDuration());
                startDiskRotation();
            } else if (playingPosition != position) {
                musicList.get(playingPosition).setSelected(false);
                musicList.get(position).setSelected(true);

                notifyItemChanged(playingPosition);
                notifyItemChanged(position);
                // Stopping first also removes the pending pause of the old track, so that timer
                // cannot cut the new track short.
                stopPlayback();

                playingPosition = position;
                playSegment(0, musicList.get(playingPosition).getDuration());
                startDiskRotation();
            } else {
                if (isPlaying) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }

            if (listener != null) {
                // Every branch leaves playingPosition equal to the tapped row, so the listener
                // gets that index.
                listener.onItemSelected(playingPosition);
            }
        }

        public void pausePlayback() {
            isPlaying = false;

            if (handler != null) {
                // Passing null removes every pending callback, including the scheduled
                // end-of-segment pause.
                handler.removeCallbacksAndMessages(null);
            }

            if (mediaPlayer != null) {
                try {
                    // pause throws IllegalStateException in player states where it is not allowed,
                    // for example after a failed prepare; the exception is logged and the UI is
                    // still updated.
                    mediaPlayer.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            playButton.setImageResource(R.drawable.icon_play);
            // Clearing the animation stops the disk rotation.
            diskView.setAnimation(null);
        }

        /**
         * No delayed pause is posted here, so resumed playback runs until it is paused or stopped.
         */
        private void startPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            isPlaying = true;

            playButton.setImageResource(R.drawable.icon_pause);
            startDiskRotation();
        }

        public void stopPlayback() {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            isPlaying = false;

            playButton.setImageResource(R.drawable.icon_play);
            diskView.setAnimation(null);
        }

        /**
         * Plays the selected track from {@code start} and pauses it after {@code end - start} seconds.
         */
        private void playSegment(int start, int end) {
            // reset returns the player to the idle state from any prior state, which setDataSource
            // requires.
            mediaPlayer.reset();
            startDiskRotation();
            try {
                // With no selection or no path, nothing plays, and isPlaying and the icon stay as
                // they were.
                if (playingPosition != -1 && musicList.get(playingPosition).getPath() != null) {
                    mediaPlayer.setDataSource(musicList.get(playingPosition).getPath());
                    // prepare is synchronous and blocks the calling thread until the file is
                    // ready; an IOException is only logged.
                    mediaPlayer.prepare();

                    // Times are in seconds here and MediaPlayer expects milliseconds.
                    mediaPlayer.seekTo(start * 1000);
                    mediaPlayer.start();

                    // For start 10 and end 40, playback seeks to 10000 ms and the pause fires
                    // 30000 ms later.
                    handler.postDelayed(() -> pauseIfPlaying(), (end - start) * 1000);

                    isPlaying = true;

                    playButton.setImageResource(R.drawable.icon_pause);
                    startDiskRotation();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Guards the delayed callback so it does not pause again after a manual pause.
         */
        private void pauseIfPlaying() {
            if (isPlaying) {
                pausePlayback();
            }
        }

        /**
         * With no tracked selection it clears this holder's own row; otherwise it clears the
         * tracked row and resets the index to -1.
         */
        public void deselectMusic() {
            if (playingPosition == -1) {
                musicList.get(getAdapterPosition()).setSelected(false);
                notifyItemChanged(getAdapterPosition());
                stopPlayback();
            } else {
                musicList.get(playingPosition).setSelected(false);
                notifyItemChanged(playingPosition);
                stopPlayback();

                playingPosition = -1;
            }
        }

        @SuppressLint("WrongConstant")
        void bind(MusicTrack music) {
            timeView.setText(music.getDurationText());
            nameView.setText(music.getName());
            addView.setVisibility(music.isSelected() ? View.VISIBLE : View.GONE);
            detailLayout.setVisibility(music.isSelected() ? View.VISIBLE : View.GONE);

            offView.setVisibility(music.isSelected() ? View.VISIBLE : View.GONE);
            bottomOffView.setVisibility(music.isSelected() ? View.GONE : View.VISIBLE);

            // The trim view's range is reset to the track's full duration on every bind.
            trimView.setDuration(music.getDuration());
            playButton.setImageResource(music.isSelected() ? R.drawable.icon_pause : R.drawable.icon_play);

            if (music.isSelected()) {
                startDiskRotation();
            }
        }

        @Override
        public void onTrimChanged(int start, int end) {
            stopPlayback();
            playSegment(start, end);
        }

        private void startDiskRotation() {
            // The rotation pivots on the view's centre, at 1500 ms per turn with constant speed,
            // and repeats until setAnimation(null) clears it.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1500);
            diskView.startAnimation(rotateAnimation);
        }
    }

    public interface OnMusicActionListener {
        /**
         * position is the row index, and start and end are the trim bounds in the trim view's
         * units.
         */
        void onAddMusic(int position, int start, int end);

        void onItemSelected(int position);
    }

    public void destroyAd() {
        // Releases every ad loaded under this adapter's tag.
        AdManager.getInstance().destroyAds(adTag);
    }
}
