/*
 * Shows a row of text-tool icons, each cell one sixth of the screen height wide, and lets the user
 * pick one. Each SelectionItem's enabled flag doubles as its selected state. A tap turns off the
 * item at selectedPosition, turns on the tapped one, reports the index to the listener and then
 * redraws every cell. bind asks IconResolver for the icon that matches the item and its flag, so
 * the chosen cell shows a different icon.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.SelectionItem;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver;
import lansatix.util.DeviceUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class TextPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SelectionItem> items;
    /**
     * Defaults to 0. Nothing here sets item 0's flag, so the list's starting flags decide what is
     * shown until the first tap.
     */
    private int selectedPosition;
    private TextPhotoSelectListener listener;
    private int itemWidth;

    public void setListener(TextPhotoSelectListener listener) {
        this.listener = listener;
    }

    public TextPhotoAdapter(Context context, List<SelectionItem> items) {
        this.context = context;
        this.items = items;

        // Cell width is the screen height from DisplayUtils divided by 6 with integer division,
        // computed once. For example, 1920 gives 320.
        itemWidth = DisplayUtils.getScreenHeight(TextPhotoAdapter.this.context) / 6;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text_photo, parent, false);
        return new TextPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextPhotoViewHolder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TextPhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public TextPhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgPhoto);

            itemView.getLayoutParams().width = itemWidth;
            // The icon height is 27dp in pixels, cast to int, which drops any fraction.
            imageView.getLayoutParams().height = (int) DeviceUtils.dpToPx(27, context);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old item is turned off before the new one is turned on, so tapping the
                    // current cell leaves it on.
                    items.get(selectedPosition).setEnabled(false);
                    items.get(getAdapterPosition()).setEnabled(true);
                    selectedPosition = getAdapterPosition();
                    if (listener != null) {
                        listener.onItemSelected(getAdapterPosition());
                    }
                    // The refresh comes last: it voids getAdapterPosition until the next layout.
                    notifyDataSetChanged();
                }
            });
        }

        public void bind(SelectionItem item) {
            // item.getListener() and the enabled flag together pick the icon resource, so enabling
            // an item changes its picture.
            imageView.setImageResource(IconResolver.getTextToolIcon(item.getListener(), item.isEnabled()));
        }

    }

    public interface TextPhotoSelectListener {
        void onItemSelected(int listener);
    }
}
