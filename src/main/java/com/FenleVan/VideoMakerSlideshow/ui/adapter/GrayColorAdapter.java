/*
 * Works like ColorAdapter's swatch list, but is fed from the gray_color string array and reports
 * taps through ColorAdapter.OnColorSelectedListener, so one listener implementation can serve both
 * lists. Entries are parsed with Color.parseColor at every bind and click, so each must be a color
 * string that method accepts.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class GrayColorAdapter extends RecyclerView.Adapter {
    private ColorAdapter.OnColorSelectedListener listener;
    private Context context;
    /**
     * The index equals the adapter position; the array length is the item count and stays fixed
     * after the constructor.
     */
    private String[] colors;

    public void setOnColorSelectedListener(ColorAdapter.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public GrayColorAdapter(Context context) {
        this.context = context;
        colors = context.getResources().getStringArray(R.array.gray_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_color, parent, false);
        return new GrayColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int color = Color.parseColor(colors[position]);
        ((GrayColorViewHolder) holder).colorView.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    private class GrayColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;

        GrayColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.imgColor);
            colorView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // A tap parses the string again instead of reading the swatch background, so the
                // reported int is exactly what bind painted for that row.
                int color = Color.parseColor(colors[getAdapterPosition()]);
                listener.onOutlineChanged(color);
            }
        }
    }
}
