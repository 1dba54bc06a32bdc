/*
 * Shows LabeledToggle items as a single-choice sticker row, and draws a name as selected when its
 * item's enabled flag is set. A tap clears every flag, enables the tapped item, reports its
 * position to the optional listener and redraws the whole list. selectItem, clearSelection and
 * deselectItem change the same flags from outside. The enabled flags in the shared items list are
 * the real selection. selectedPosition only remembers the last tapped row.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.FenleVan.VideoMakerSlideshow.model.LabeledToggle;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;

import java.util.List;

public class AnimationStickerAdapter extends ItemAdapter<LabeledToggle, AnimationStickerAdapter.AnimationStickerHolder> {
    /**
     * Starts at 0 and is written only by taps, so selectItem and clearSelection leave it
     * unchanged.
     */
    private int selectedPosition;

    public AnimationStickerAdapter(Activity activity, List<LabeledToggle> items) {
        super(activity, items);
    }

    @NonNull
    @Override
    public AnimationStickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_anim_sticker, parent, false);
        return new AnimationStickerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimationStickerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bindSticker(items.get(position));
    }

    public class AnimationStickerHolder extends ItemViewHolder<LabeledToggle> {

        @BindView(R.id.txt_name_anim_sticker)
        TextView txtNameAnimSticker;


        public AnimationStickerHolder(View itemView) {
            super(itemView);
        }

        public void bindSticker(LabeledToggle item) {
            this.txtNameAnimSticker.setText(item.getName());
            // The label's selected state follows the item's enabled flag, so the flags alone
            // decide which name is highlighted.
            this.txtNameAnimSticker.setSelected(item.isEnabled());
        }

        @OnClick(R.id.ctl_anim_sticker)
        public void onClickView() {
            // Clearing every flag before enabling the tapped one keeps at most one item enabled.
            // For example, tapping row 2 while row 0 is enabled leaves only row 2 enabled.
            for (LabeledToggle item : items) {
                item.setEnabled(false);
            }
            items.get(selectedPosition).setEnabled(false);
            items.get(getAdapterPosition()).setEnabled(true);
            if (listener != null)
                listener.onStickerSelected(getAdapterPosition());
            // The position is stored before the refresh, because after notifyDataSetChanged
            // getAdapterPosition returns NO_POSITION until the next layout.
            selectedPosition = getAdapterPosition();
            AnimationStickerAdapter.this.notifyDataSetChanged();
        }

    }

    private OnStickerSelectedListener listener;

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(int position);
    }



    /**
     * When positionClicked is at least items.size(), every flag is still cleared, but no item is
     * enabled and no refresh is requested.
     */
    public void selectItem(int positionClicked) {
        for (LabeledToggle item : items) {
            item.setEnabled(false);
        }
        if (positionClicked < items.size()) {
            items.get(positionClicked).setEnabled(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike selectItem, this always asks for a full redraw, so every label loses its highlight.
     */
    public void clearSelection() {
        for (LabeledToggle item : items) {
            item.setEnabled(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears a single flag and redraws only that row. Other items and selectedPosition are left as
     * they are.
     */
    public void deselectItem(int positionClicked) {
        items.get(positionClicked).setEnabled(false);
        notifyItemChanged(positionClicked);
    }


}
