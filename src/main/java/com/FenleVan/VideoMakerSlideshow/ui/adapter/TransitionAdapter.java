/*
 * Shows transition styles as icon-and-name cells and keeps one of them enabled as the current
 * choice. Each ConfiguredItem's enabled flag marks the choice, and bind shows it as the name's
 * selected state. selectTransition moves the flag from selectedPosition to the tapped row and
 * refreshes both rows. It then passes the tapped item's TransitionStyle to the listener through
 * onFontPicked.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.callback.FontPickListener;
import com.FenleVan.VideoMakerSlideshow.model.ConfiguredItem;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class TransitionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ConfiguredItem> transitions;
    private FontPickListener listener;
    /**
     * Starts at 1, so index 1 is treated as the current choice. The list needs at least two
     * entries for the first tap to go through.
     */
    private int selectedPosition = 1;

    public TransitionAdapter(Context context, List<ConfiguredItem> transitions) {
        this.context = context;
        this.transitions = transitions;
    }

    public void setListener(FontPickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_transition, viewGroup, false);
        return new TransitionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((TransitionViewHolder) viewHolder).bind(transitions.get(position));
    }

    @Override
    public int getItemCount() {
        return transitions.size();
    }

    private class TransitionViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameText;

        TransitionViewHolder(View itemView) {
            super(itemView);
            // find view
            thumbnail = itemView.findViewById(R.id.imgTransition);
            nameText = itemView.findViewById(R.id.tvNameTransition);
        }

        private void selectTransition(IconResolver.TransitionStyle transType) {
            // Tapping the current choice returns early, so the listener is not called again for
            // it.
            if (selectedPosition == getAdapterPosition()) {
                return;
            }
            // Both flags change before the notify calls, so the rebound rows read the new states.
            transitions.get(selectedPosition).setEnabled(false);
            transitions.get(getAdapterPosition()).setEnabled(true);
            notifyItemChanged(selectedPosition);
            notifyItemChanged(getAdapterPosition());
            // selectedPosition is updated only after the notify calls, which were given the old
            // and new indices explicitly.
            selectedPosition = getAdapterPosition();
            if (listener != null) {
                // The listener receives the style object, not the row index.
                listener.onFontPicked(transType);
            }
        }

        void bind(ConfiguredItem theme) {
            thumbnail.setImageResource(IconResolver.getTransitionIcon(theme.getConfig()));
            nameText.setText(theme.getName());
            nameText.setSelected(theme.isEnabled());
            // The click listener is set in bind rather than in the constructor because it captures
            // this row's item. Each rebind replaces it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTransition(theme.getConfig());
                }
            });
        }
    }
}
