/*
 * Shows a row of image thumbnails loaded from file paths, each decoded at one fifth of the screen
 * height. Each item's width is set once, when its holder is created, from the current list size
 * and the screen width. Items have no click handling.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;
import lansatix.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;

public class TrimmerStickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<LocalImage> images;

    /**
     * For example, 1920 / 5 = 384 pixels on a 1920-pixel-tall screen.
     */
    private int thumbnailSize;

    public TrimmerStickerAdapter(Context context, ArrayList<LocalImage> images) {
        this.context = context;
        this.images = images;

        thumbnailSize = DisplayUtils.getScreenHeight(context) / 5;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(context).inflate(R.layout.item_trimmer_sticker, parent, false);

        return new StickerViewHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((StickerViewHolder) holder).bind(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Holders are reused across binds, so the width chosen here stays fixed for the holder's
     * lifetime.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;

        StickerViewHolder(View view) {
            super(view);

            photoView = view.findViewById(R.id.imgPhoto);

            // Split the screen width evenly among 3 to 8 items
            ViewGroup.LayoutParams params = photoView.getLayoutParams();

            // The list size is read when the holder is created, and sizes outside 3 to 8 keep the
            // width from the layout.
            if (images.size() == 3) {
                // On a 1080-pixel-wide screen, (1080 - 50) / 3 = 343 pixels, with integer division
                // dropping the remainder.
                params.width = (DeviceUtils.getDisplayMetrics().widthPixels - 50) / 3;
            } else if (images.size() == 4) {
                params.width = (DeviceUtils.getDisplayMetrics().widthPixels - 50) / 4;
            } else if (images.size() == 5) {
                params.width = (DeviceUtils.getDisplayMetrics().widthPixels - 50) / 5;
            } else if (images.size() == 6) {
                params.width = (DeviceUtils.getDisplayMetrics().widthPixels - 50) / 6;
            } else if (images.size() == 7) {
                params.width = (DeviceUtils.getDisplayMetrics().widthPixels - 50) / 7;
            } else if (images.size() == 8) {
                // With 8 items on the same screen, 1030 / 8 = 128 pixels.
                params.width = (DeviceUtils.getDisplayMetrics().widthPixels - 50) / 8;
            }
        }

        void bind(LocalImage image) {
            // A null entry or an empty path leaves the view's current image unchanged.
            if (image != null && !DeviceUtils.isEmpty(image.getPath())) {
                DeviceUtils.loadImage(context, photoView, new File(image.getPath()), thumbnailSize);
            }
        }
    }
}
