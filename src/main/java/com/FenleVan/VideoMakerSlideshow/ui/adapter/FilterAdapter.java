/*
 * Lists filters as an icon plus a name and tracks one selected entry, both through the FilterItem
 * selected flags and through selectedPosition. A tap in a view holder moves the selection and
 * reports the index to the IndexListener, while selectFilter sets the selection without any
 * callback. Both paths rebuild every row with notifyDataSetChanged, and bind reads each item's
 * flag to set the label's selected state.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.callback.IndexListener;
import com.FenleVan.VideoMakerSlideshow.model.FilterItem;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {
    private IndexListener listener;

    public void setOnFilterSelectedListener(IndexListener listener) {
        this.listener = listener;
    }

    private Context context;
    private ArrayList<FilterItem> filters;
    /**
     * Starts at 0, so the first filter counts as selected until a tap or selectFilter changes it.
     */
    private int selectedPosition;

    public FilterAdapter(Context context, ArrayList<FilterItem> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FilterViewHolder) holder).bind(filters.get(position), position);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Clears every flag first so that exactly one item ends up flagged, then refreshes all rows;
     * for example, selectFilter(3) after a tap on row 1 unflags item 1 and flags item 3.
     */
    public void selectFilter(int position) {
        clearSelection();
        this.selectedPosition = position;
        filters.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (int i = 0; i < filters.size(); i++) {
            filters.get(i).setSelected(false);
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;

        FilterViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_filter);
            textView = view.findViewById(R.id.tv_filter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row that is already selected does nothing; otherwise only the
                    // old and new flags change, which keeps one item flagged without looping over
                    // the list.
                    if (selectedPosition != getAdapterPosition()) {
                        filters.get(selectedPosition).setSelected(false);
                        filters.get(getAdapterPosition()).setSelected(true);
                        selectedPosition = getAdapterPosition();
                        if (listener != null) {
                            listener.onIndexSelected(getAdapterPosition());
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        void bind(FilterItem filter, int position) {
            // The first entry gets its own drawable; every other filter shares one icon and is
            // told apart only by its name.
            if (position == 0) {
                imageView.setImageResource(R.drawable.ic_filter_none);
            } else {
                imageView.setImageResource(R.drawable.ic_filter_image);
            }

            textView.setText(filter.getName());
            textView.setSelected(filter.isSelected());
        }
    }
}
