/*
 * Shows local images as thumbnails, each decoded at one fifth of the screen height, and overlays a
 * mask on the image whose selected flag is set. A tap on an unmarked item moves the flag from the
 * tracked index to the tapped one, reports the new index to the ValueListener, and refreshes the
 * whole list so both masks update.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.callback.ValueListener;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;
import lansatix.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoFilterAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<LocalImage> images;

    /**
     * Starts at 0, so the first tap on another item clears the flag at index 0.
     */
    private int selectedPosition;
    private int thumbnailSize;
    private ValueListener filterListener;

    public PhotoFilterAdapter(Context context, ArrayList<LocalImage> images) {
        this.context = context;
        this.images = images;

        // On a 1920-pixel-tall screen this gives a 384-pixel thumbnail size.
        thumbnailSize = DisplayUtils.getScreenHeight(context) / 5;
    }

    public void setFilterListener(ValueListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View card = LayoutInflater.from(context).inflate(R.layout.item_photo_filter, parent, false);

        return new PhotoFilterViewHolder(card);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PhotoFilterViewHolder) holder).bind(images.get(position));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private class PhotoFilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private View maskView;

        PhotoFilterViewHolder(View view) {
            super(view);

            photoView = view.findViewById(R.id.imgPhoto);
            maskView = view.findViewById(R.id.viewMask);
        }

        void bind(LocalImage image) {
            // No load is attempted for an empty path.
            if (!DeviceUtils.isEmpty(image.getPath())) {
                DeviceUtils.loadImage(context, photoView, new File(image.getPath()), thumbnailSize);
            }

            maskView.setVisibility(image.isSelected() ? View.VISIBLE : View.GONE);

            // The click listener is replaced on each bind and reads the adapter position only when
            // tapped, so it follows the row after moves.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Move the selection mark to the tapped item only when it changes
                    if (selectedPosition != getAdapterPosition()) {
                        // For a tap on item 3 while selectedPosition is 0: item 0 is unflagged,
                        // item 3 is flagged, the listener receives 3, and selectedPosition becomes
                        // 3.
                        images.get(selectedPosition).setSelected(false);
                        images.get(getAdapterPosition()).setSelected(true);

                        if (filterListener != null) {
                            filterListener.onValueChanged(getAdapterPosition());
                        }

                        selectedPosition = getAdapterPosition();
                        // A full refresh is used because the old and new marked rows can be
                        // anywhere in the list; it comes last, as it voids getAdapterPosition.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
