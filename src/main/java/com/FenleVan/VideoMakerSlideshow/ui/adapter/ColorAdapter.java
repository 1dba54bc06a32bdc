/*
 * Shows one swatch for each entry of a string-array resource of color strings, and reports the
 * tapped swatch's color as an int through OnColorSelectedListener. The array is read once in the
 * constructor. Each bind and each click parse the entry at the row's position again with
 * Color.parseColor, so every entry must be a format that method accepts or it throws
 * IllegalArgumentException.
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

public class ColorAdapter extends RecyclerView.Adapter {
    private OnColorSelectedListener listener;

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private Context context;
    /**
     * Raw color strings in resource order; the index equals the adapter position and the length is
     * the item count.
     */
    private String[] colors;

    public ColorAdapter(Context context) {
        this.context = context;
        colors = context.getResources().getStringArray(R.array.array_color);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int color = Color.parseColor(colors[position]);
        ((ColorViewHolder) holder).colorView.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public interface OnColorSelectedListener {
        void onOutlineChanged(int color);
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;

        ColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.imgColor);
            // The listener sits on the swatch ImageView rather than on the item root, so only taps
            // on the swatch report a color.
            colorView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // Parses the entry at the current adapter position again, for example index 2 when
                // the third swatch is tapped, and passes the resulting int to onOutlineChanged.
                int color = Color.parseColor(colors[getAdapterPosition()]);
                listener.onOutlineChanged(color);
            }
        }
    }
}
