/*
 * Shows theme categories as a list whose first entry is a text header and whose other entries are
 * thumbnail cards, and tracks which one is selected. selectedPosition drives each row's title
 * selected state. On a tap the listener is told first, and then the old and new rows are rebound
 * with notifyItemChanged. A card whose download icon is visible is reported on each tap but does
 * not move the selection. Card thumbnails come through Glide, either from a URL built on
 * NetworkConfig's base address or, for theme id 1, from a bundled drawable.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.privoza.networklibs.NetworkConfig;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class ThemeCategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ThemeOnline> themes;
    private ThemeSelectListener listener;
    /**
     * View types returned by getItemViewType: position 0 is the header and every other position is
     * a card.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;
    /**
     * Index of the selected row, initially 0, the header. previousPosition holds the old value so
     * both rows can be refreshed after a change.
     */
    private int selectedPosition = 0;
    private int previousPosition = 0;

    public ThemeCategoryAdapter(Context context, List<ThemeOnline> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM gets the header layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_detail, parent, false);
            return new CategoryItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_theme_header, parent, false);
            return new CategoryHeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder types read themes at their own position, so the header row also takes its
        // name from themes.get(0).
        if (holder instanceof CategoryItemViewHolder) {
            ((CategoryItemViewHolder) holder).bind(themes.get(position), position);
        } else if (holder instanceof CategoryHeaderViewHolder) {
            ((CategoryHeaderViewHolder) holder).bind(themes.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    /**
     * Sets the selection from outside without calling the listener. It redraws every row, since
     * the previous index is not kept here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        CategoryHeaderViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvNameCategory);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header when it is already selected does nothing, not even a
                    // listener call.
                    if (selectedPosition == getAdapterPosition()) {
                        return;
                    }
                    if (listener != null) {
                        // The listener runs before selectedPosition changes, so during the call
                        // the field still holds the old index.
                        listener.onThemeSelected(themes.get(getAdapterPosition()),getAdapterPosition());
                    }
                    previousPosition = selectedPosition;
                    selectedPosition = getAdapterPosition();
                    // Only the two affected rows are rebound: the old title loses the selected
                    // state and the new one gains it.
                    notifyItemChanged(previousPosition);
                    notifyItemChanged(selectedPosition);
                }
            });
        }

        void bind(ThemeOnline theme, int position) {
            title.setText(theme.getName());
            title.setSelected(position == selectedPosition);
        }
    }

    private class CategoryItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail,downloadIcon;
        private TextView nameText;

        CategoryItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgCategory);
            downloadIcon = itemView.findViewById(R.id.imgDown);
            nameText = itemView.findViewById(R.id.tvNameCategory);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A downloaded card that is already selected ignores the tap. A card still
                    // showing its download icon always reaches the listener, even at the selected
                    // index.
                    if (isDownloadIconHidden() && selectedPosition == getAdapterPosition()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onThemeSelected(themes.get(getAdapterPosition()),getAdapterPosition());
                    }
                    // previousPosition is written even when the selection does not move. It is
                    // only read inside the block below.
                    previousPosition = selectedPosition;

                    // Only a card with its download icon hidden takes the selection. For example,
                    // tapping card 3 while it shows the icon calls the listener with 3, but
                    // selectedPosition keeps its old value.
                    if (isDownloadIconHidden()) {
                        selectedPosition = getAdapterPosition();
                        notifyItemChanged(previousPosition);
                        notifyItemChanged(selectedPosition);
                    }
                }
            });
        }

        /**
         * bind sets this visibility from theme.isDownloaded(), so a hidden icon means the theme is
         * downloaded.
         */
        private boolean isDownloadIconHidden() {
            return downloadIcon.getVisibility() != View.VISIBLE;
        }

        void bind(ThemeOnline theme, int position) {
            // Concatenating with an empty string turns a null name into the text "null" instead of
            // passing null.
            nameText.setText(theme.getName() + "");
            nameText.setSelected(position == selectedPosition);
            if (theme.isDownloaded()) {
                downloadIcon.setVisibility(View.GONE);
            } else {
                downloadIcon.setVisibility(View.VISIBLE);
            }

            // One drawable serves as placeholder while loading, on error, and as fallback for a
            // null model. DiskCacheStrategy.ALL caches both the source and the transformed image.
            RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.img_category_detail)
                .error(R.drawable.img_category_detail)
                .fallback(R.drawable.img_category_detail);
            // The URL is the base URL, a fixed themes thumbnail path, and the theme's thumb value
            // appended as is.
            String url = NetworkConfig.getBaseUrl() + "App/VideoEditor/Themes/Thumb/" + theme.getThumb();
            // Theme id 1 loads a bundled drawable instead. The URL built above is simply not used
            // for it.
            if (theme.getId() != 1) {
                Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(thumbnail);
            }
            else {
                Glide.with(context)
                    .load(R.drawable.thelove)
                    .apply(requestOptions)
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(thumbnail);
            }
        }
    }

    public interface ThemeSelectListener {
        void onThemeSelected(ThemeOnline theme,int position);
    }
}
