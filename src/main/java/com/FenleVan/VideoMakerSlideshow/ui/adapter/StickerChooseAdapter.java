/*
 * Lists Decor bitmaps as thumbnails, underlines the selected one, and reports taps through a
 * StickerSelectListener supplied at construction. Selection lives in each Decor's selected flag.
 * selectSticker clears every flag, sets one and redraws, and bindStickerViewHolder shows the line
 * only for a flagged decor. Because the list is shared, removeItem only tells RecyclerView about a
 * row that other code has already taken out. A holder ignores taps that come less than one second
 * after its last accepted tap.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.Decor;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class StickerChooseAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Decor> decors;
    private StickerSelectListener listener;

    public StickerChooseAdapter(Context context, List<Decor> decors, StickerSelectListener listener) {
        this.context = context;
        this.decors = decors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createStickerViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindStickerViewHolder((StickerViewHolder) viewHolder, i);
    }

    @NonNull
    public StickerViewHolder createStickerViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_choose, viewGroup, false);
        return new StickerViewHolder(view);
    }

    /**
     * Reads both the bitmap and the selected flag from the Decor at position. INVISIBLE, unlike
     * GONE, keeps the line's space, so a row's size doesn't change when it is selected.
     */
    public void bindStickerViewHolder(@NonNull StickerViewHolder holder, int position) {
        holder.thumbnail.setImageBitmap(decors.get(position).getBitmap());
        int visibility = decors.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE;
        holder.selectedLine.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return decors != null ? decors.size() : 0;
    }

    /**
     * Clears every flag before setting one, so at most one decor is selected afterwards. position
     * must be below decors.size() for anything to be selected and for the rows to refresh. For an
     * index past the end the flags are still cleared, but no refresh is requested.
     */
    public void selectSticker(int position) {
        for (Decor decor : decors) {
            decor.setSelected(false);
        }
        if (decors != null && decors.size() > 0 && decors.size() > position) {
            decors.get(position).setSelected(true);
            notifyDataSetChanged();
        }
    }

    /** The shared list has already lost the decor (the draw view removes it); only the row goes. */
    public void removeItem(int position) {
        // notifyItemRemoved animates the row out and shifts later positions down by one without
        // rebinding every row.
        notifyItemRemoved(position);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private View selectedLine;
        /**
         * Time of the last accepted tap, from SystemClock.elapsedRealtime, which is not affected
         * by wall-clock changes. Each holder keeps its own value, so taps on different rows are
         * not throttled against each other.
         */
        private long lastClickTime = 0;

        StickerViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_choosed_sticker);
            selectedLine = itemView.findViewById(R.id.view_line_sticker_choosed);
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            if (!isNotRapidClick()) {
                return;
            }
            if (listener != null) {
                // The argument is the value returned by getAdapterPosition(), even though the parameter is named
                // stickerType.
                listener.onStickerClick(getAdapterPosition());
            }
        }

        /**
         * Only accepted taps update the time. With taps 600 ms apart, the first passes, the one at
         * 600 is rejected, and the one at 1200 passes, since 1200 minus 0 is at least 1000.
         */
        private boolean isNotRapidClick() {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return false;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }
    }

    public interface StickerSelectListener {
        void onStickerClick(int stickerType);
    }
}
