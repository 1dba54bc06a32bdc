/*
 * Lays out local photos as a three-column grid of equal squares and forwards taps on a cell to an
 * ItemClickListener. The cell size is fixed once in the constructor. It is used both to size each
 * holder's ImageView and as the target size of each image load, so the views and the decoded
 * images agree. The list is read but never modified here.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.List;

import lansatix.util.DeviceUtils;

/**
 * Grid of local photos. Each cell is a square sized from the screen width.
 */
public class LocalImageGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LocalImage> listLocalImage;
    private ItemClickListener listener;
    /**
     * Final, because holders created at any time must share the size computed at construction; a
     * different screen width needs a new adapter instance.
     */
    private final int itemSize;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public LocalImageGridAdapter(Context context, List<LocalImage> listLocalImage) {
        this.context = context;
        this.listLocalImage = listLocalImage;
        // Screen width minus two 5 dp gaps, split three ways. For example, 1080 px with 15 px
        // gaps gives (1080 - 30) / 3 = 350 px.
        this.itemSize = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 5) * 2) / 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // No null check is needed here, because getItemCount reports 0 for a null list and
        // RecyclerView only binds positions below the count it reported.
        String path = listLocalImage.get(position).getPath();
        // Empty paths skip the load and leave the recycled ImageView as it was.
        if (!DeviceUtils.isEmpty(path)) {
            DeviceUtils.loadImage(context, ((ImageViewHolder) holder).imgPhoto, new File(path), itemSize);
        }
    }

    @Override
    public int getItemCount() {
        return listLocalImage != null ? listLocalImage.size() : 0;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgPhoto;

        ImageViewHolder(View itemView) {
            super(itemView);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            imgPhoto.getLayoutParams().height = itemSize;
            imgPhoto.getLayoutParams().width = itemSize;
            // The whole cell is the click target, so a tap anywhere in the square reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position is read at tap time, not bind time, so it follows inserts and
                // removals. It may be RecyclerView.NO_POSITION if the row is in transit.
                listener.onItemClick(getAdapterPosition());
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
