/*
 * Lists saved videos or audio files with one native ad row at adapter position 1, and routes taps
 * and confirmed deletes to a VideoActionListener. Adapter positions map to list indices by
 * skipping the ad: position 0 is item 0, position 1 is the ad, and any position p above 1 is item
 * p-1, so getItemCount reports one more than the list size. A delete goes through a yes/no dialog,
 * and the listener gets the list index, not the adapter position. A mode other than 0 hides the
 * trash control, and isMp3 picks the row layout.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.FenleVan.VideoMakerSlideshow.util.ScreenScaler;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

import ads.AdManager;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * Static key shared by every instance; loadNativeAd registers the ad under it and destroyAd
     * releases it.
     */
    private static final String adTag = System.currentTimeMillis() + "123";
    private Context context;
    private List<Video> listVideo;
    private int mode;
    private VideoActionListener listener;
    private boolean isMp3;

    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }

    public VideoListAdapter(Context context, List<Video> listVideo, int mode, boolean isMp3) {
        this.context = context;
        this.listVideo = listVideo;
        this.mode = mode;
        this.isMp3 = isMp3;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 0 is a media row and anything else is the ad row; getItemViewType returns 1 only
        // for position 1.
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(isMp3 ? R.layout.item_my_mp3 : R.layout.item_my_video, parent, false);
            return new VideoViewHolder(context, view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_ad_advanced, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = ((VideoViewHolder) holder);
            videoViewHolder.rootView.setVisibility(View.VISIBLE);
            // This branch only ever hides the trash layout; in mode 0 it keeps its layout default.
            if (mode != 0) {
                videoViewHolder.trashLayout.setVisibility(View.GONE);
            }
            int index = position;
            // Skips the ad slot. With three items, positions 0, 2 and 3 map to indices 0, 1 and 2.
            if (position > 1) {
                index = position -1;
            }
            Video video = listVideo.get(index);
            videoViewHolder.nameView.setText(video.getName());
            // Duration is divided by 1000 before formatting, so the formatter receives whole
            // seconds; for example, 95000 becomes 95.
            videoViewHolder.durationView.setText(TimeFormatter.formatMinutesSeconds(video.getDuration()/1000));

            DeviceUtils.loadImage(context, videoViewHolder.thumbnail, video.getPath(), R.drawable.icon_disk);
            // The divider is hidden only above the first row.
            videoViewHolder.divider.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            // Captured as a local so the click lambdas report the list index, already corrected
            // for the ad row. It is fixed at bind time, so rows must be rebound after the list
            // changes for it to stay correct.
            int itemIndex = index;
            videoViewHolder.rootView.setOnClickListener((v) -> onItemClicked(itemIndex, v));
            DeviceUtils.setOnCustomClick(videoViewHolder.trashLayout, (v, event) -> showDeleteDialog(itemIndex, v, event));
        } else {
            ((AdViewHolder) holder).loadAd((Activity)context);
        }
    }

    private void onItemClicked(int position, View v) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    /**
     * The dialog can be cancelled, and only the yes button reaches the listener; the dialog
     * buttons close the dialog after their click runs.
     */
    private void showDeleteDialog(int position, View v, MotionEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_delete_my_video);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.text_button_yes,
            (dialogInterface, i) -> confirmDelete(position, dialogInterface, i));
        builder.setNegativeButton(R.string.text_button_no,
            (dialogInterface, i) -> dismissDialog(dialogInterface, i));
        builder.create().show();
    }

    private void confirmDelete(int position, DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onDeleteClick(position);
        }
    }

    static private void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so no lone ad appears; otherwise there is one extra
        // row for the ad. With exactly one item the count is 2, and position 1 is the ad after
        // that item.
        return (listVideo != null && listVideo.size() != 0) ? (1+listVideo.size()) : 0;
    }

    public void destroyAd() {
        AdManager.getInstance().destroyAds(adTag);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 1 is the ad slot whatever the list size.
        return position != 1? 0: 1;
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView durationView;
        private TextView nameView;
        private ImageView thumbnail;
        private ImageView trashIcon;
        private ImageView playIcon;
        private View divider;
        private LinearLayout trashLayout;

        VideoViewHolder(Context context, View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_my_video);
            nameView = itemView.findViewById(R.id.tvNameVideo);
            durationView = itemView.findViewById(R.id.tvDurationVideo);
            trashIcon = itemView.findViewById(R.id.iv_myvideo_imgTrash);
            thumbnail = itemView.findViewById(R.id.imgVideo);
            playIcon = itemView.findViewById(R.id.img_play_my_video);
            trashLayout = itemView.findViewById(R.id.ll_myvideo_imgTrash);
            divider = itemView.findViewById(R.id.view);
            ScreenScaler.scaleLayout(playIcon, 60, 60);
            ScreenScaler.scaleLayout(trashIcon, 27, 33);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in the load callback so a rebind of this holder does not request another ad. Until
         * the first load completes, each bind starts a new request.
         */
        private boolean adShown = false;
        private LinearLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.layout_ad_advanced);
            // Adds a 10 dp top margin to the ad container, set in code on its existing layout
            // params.
            int margin = (int) DeviceUtils.dpToPx(10, context);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
            layoutParams.setMargins(0, margin, 0, 0);
            adContainer.setLayoutParams(layoutParams);
        }

        void loadAd(Activity activity) {
            if (!adShown) {
                AdManager.getInstance().loadNativeAd(activity,
                        adContainer,
                        NativeAdViews.createAdmobAppInstall100(activity),
                        NativeAdViews.createFacebookAdvancedNative(activity),
                        ThumbHeight.HEIGHT_100DP, new AdHandler() {
                            @Override
                            public void show() {

                            }

                            @Override
                            public void load(AdNetwork adNetwork) {
                                adShown = true;
                            }

                            @Override
                            public void destroy() {

                            }
                        }, adTag
                );
            }
        }
    }

    public interface VideoActionListener {
        void onItemClick(int position);

        void onDeleteClick(int position);
    }
}
