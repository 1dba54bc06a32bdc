/*
 * Feeds a RecyclerView with text styles by name, showing a check marker only on the selected one.
 * The selection flag lives on each DecorText item; setSelectedItem rewrites those flags and
 * refreshes, and bindHolder reads the flag back on every bind.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.text;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;

import com.FenleVan.VideoMakerSlideshow.model.DecorText;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class TextChooseAdapter extends ItemAdapter<DecorText, TextChooseAdapter.TextChooseHolder> {

    public TextChooseAdapter(Activity activity, List<DecorText> list) {
        super(activity, list);
    }

    public void bindHolder(@NonNull TextChooseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(items.get(position));

        // Visibility is set on every bind, both ways, so a recycled row never keeps another row's
        // marker; GONE also frees the marker's space.
        boolean selected = items.get(position).isSelected();
        int visibility = selected ? View.VISIBLE : View.GONE;
        holder.viewCheckText.setVisibility(visibility);
    }

    @NonNull
    public TextChooseHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextChooseHolder(
                inflater.inflate(R.layout.item_choose_text, parent, false)
        );
    }

    public class TextChooseHolder extends ItemViewHolder<DecorText> {

        @BindView(R.id.txt_name_text_edit)
        TextView txtNameTextEdit;
        @BindView(R.id.view_check_text)
        View viewCheckText;

        public TextChooseHolder(View itemView) {
            super(itemView);
        }

        public void bind(DecorText item) {
            txtNameTextEdit.setText(item.getName());
        }
    }


    /**
     * All flags are cleared first; then, only for a position inside the list, one item is marked
     * and the whole list redrawn. With 3 items, position 1 marks item 1; position 3 or -1 leaves
     * none marked and skips the redraw.
     */
    public void setSelectedItem(int position) {
        for (DecorText item : items) {
            item.setSelected(false);
        }

        if (items != null && items.size() > 0) {
            if (position >= 0 && items.size() > position) {
                items.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TextChooseHolder holder, int position) {
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public TextChooseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
