/*
 * RecyclerView adapter that shows an append-only list of bitmaps as fixed-width thumbnails. Each
 * addBitmap call appends one bitmap and calls notifyDataSetChanged, so all visible holders are
 * rebound, not just the new item. The item count always equals the number of bitmaps added.
 */
package com.FenleVan.VideoMakerSlideshow.trimmer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.util.Logger;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int thumbWidth;

    public ThumbnailAdapter(Context context, int thumbWidth) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.thumbWidth = thumbWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated items are not attached to the parent here; the RecyclerView attaches them.
        return new ThumbHolder(inflater.inflate(R.layout.video_thumb_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ThumbHolder holder = (ThumbHolder) viewHolder;
        holder.thumbView.setImageBitmap(bitmaps.get(i));
        // The cast needs the thumbnail view's parent in the item layout to be a LinearLayout, or
        // binding throws ClassCastException. The width is set again on every bind, so recycled
        // views keep thumbWidth.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.thumbView.getLayoutParams();
        params.width = thumbWidth;
        holder.thumbView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    /**
     * A null bitmap is accepted and binds as an empty image.
     */
    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        Logger.debug("bitmap", "" + bitmaps.size());
        notifyDataSetChanged();
    }

    private final class ThumbHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;

        ThumbHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.thumb_item_tile_view);
        }
    }


}
