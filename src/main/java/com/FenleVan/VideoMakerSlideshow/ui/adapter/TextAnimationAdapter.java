/*
 * Shows LabeledToggle names as a single-choice list and draws the label of each enabled item as
 * selected. A tap clears every enabled flag, enables the tapped item, passes its position to the
 * listener's onSizeChanged and redraws the list. selectItem and clearSelection set the same flags
 * from code. The flags in the shared items list hold the selection, while selectedPosition only
 * remembers the last tap.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.LabeledToggle;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class TextAnimationAdapter extends RecyclerView.Adapter {
    private List<LabeledToggle> items;
    private Context context;
    private int selectedPosition;


    public interface OnItemClickListener {
        /**
         * The value this receives is the tapped adapter position, whatever the parameter name
         * says.
         */
        void onSizeChanged(int fontSize);
    }

    /**
     * Optional, because the click handler checks it for null before calling it.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public TextAnimationAdapter(Context context, List<LabeledToggle> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text_animation, parent, false);
        return new TextAnimationHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextAnimationHolder fontHolder = (TextAnimationHolder) holder;
        fontHolder.bindText(position);
    }

    @Override
    public int getItemCount() {
        // items must not be null here, since the size is read directly.
        return items.size();
    }


    class TextAnimationHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public TextAnimationHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.tvNameAnimation);
            // Set once per holder, so each click reads the holder's adapter position at that
            // moment instead of a position captured at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing all flags first means only one item ends up enabled. For example,
                    // tapping row 3 while row 1 is enabled leaves only row 3 enabled.
                    for (LabeledToggle item : items) {
                        item.setEnabled(false);
                    }
                    items.get(selectedPosition).setEnabled(false);
                    items.get(getAdapterPosition()).setEnabled(true);
                    if (listener != null)
                        listener.onSizeChanged(getAdapterPosition());
                    selectedPosition = getAdapterPosition();
                    // The refresh comes last: it voids getAdapterPosition until the next layout.
                    TextAnimationAdapter.this.notifyDataSetChanged();
                }
            });
        }

        void bindText(int position) {
            label.setText(items.get(position).getName());
            // The selected look of the label mirrors the item's enabled flag, so a redraw shows
            // the new choice.
            label.setSelected(items.get(position).isEnabled());

        }
    }

    /**
     * An index of items.size() or more clears every flag but skips the redraw. selectedPosition is
     * not changed in either case.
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
     * Always redraws, so every label loses its highlight.
     */
    public void clearSelection() {
        for (LabeledToggle item : items) {
            item.setEnabled(false);
        }
        notifyDataSetChanged();
    }

}
