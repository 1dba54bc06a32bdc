/*
 * Shows saved videos as Glide-loaded thumbnails with a play icon and reports taps, by position, to
 * an optional GalleryClickListener. Each holder sets up its own press animation and scales its
 * play icon once, when it is created. bind therefore only loads the image for the current item.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.util.ScreenScaler;
import com.bumptech.glide.Glide;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class YourGalleryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Video> videos;
    private GalleryClickListener listener;
    private int columns;

    public void setListener(GalleryClickListener listener) {
        this.listener = listener;
    }

    public YourGalleryAdapter(Context context, List<Video> videos, int columns) {
        this.context = context;
        this.videos = videos;
        this.columns = columns;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_your_gallery, viewGroup, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((GalleryViewHolder) viewHolder).bind(videos.get(i));
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    private class GalleryViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail, playIcon;

        GalleryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgVideo);
            playIcon = itemView.findViewById(R.id.img_my_video_play);
            // The animation and the icon scaling run once per holder, so recycling a holder does
            // not repeat them.
            startClickAnimation();
            ScreenScaler.scaleLayout(playIcon, 60, 60);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The index is read at tap time, so it follows any shifts in the list
                        // since the row was bound.
                        listener.onGalleryItemClick(getAdapterPosition());
                    }
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        private void startClickAnimation() {
            // The animation is loaded once per holder and reused for every press.
            final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.anim_click_image);
            thumbnail.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN starts the press animation and ACTION_UP clears it.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            thumbnail.startAnimation(myAnim);
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            thumbnail.clearAnimation();
                            break;
                        }
                    }
                    // Returning false does not consume the event, so the row's click listener can
                    // still receive the tap.
                    return false;
                }
            });
        }

        private void bind(Video video) {
            // Glide loads straight from the video's path. For a video file it decodes a frame to
            // use as the thumbnail.
            Glide.with(context)
                    .load(video.getPath())
                    .into(thumbnail);
        }
    }

    public interface GalleryClickListener {
        void onGalleryItemClick(int position);
    }
}
