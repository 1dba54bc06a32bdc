/*
 * Draws a row of CategoryItem tabs. Each tab's icon comes from IconResolver, based on the tab and
 * its selected flag. Its name is drawn with a gradient setting when the tab is selected and in the
 * common text colour otherwise. Holders scale their image and layout to the screen width, play a
 * tap animation while pressed, and accept at most one click per second. A click passes the
 * listener the tapped item and the selectedPosition from before that click, then moves the
 * selected flag in the shared items list and redraws everything. selectedPosition is adapter-wide
 * state, written both when a selected row is bound and when a row is clicked.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.CategoryItem;
import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import lansatix.util.DeviceUtils;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<CategoryItem> items;
    private Context context;
    /**
     * Shared by all holders. It is set whenever a selected item is bound and on every accepted
     * click, so it holds whichever of those happened last.
     */
    private int selectedPosition;

    public CategoryAdapter(Context context, List<CategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    private OnCategorySelectedListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item layout is inflated against the parent without attaching it, so the RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        categoryHolder.bindCategory(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty one.
        return items == null ? 0 : items.size();
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private GradientTextView nameText;
        private RelativeLayout itemLayout;
        /**
         * Each holder keeps its own timestamp, so the one-second limit applies per holder. Because
         * holders are reused for other positions, the limit follows the holder rather than the
         * item.
         */
        private long lastClickTime = 0;

        // Scales a view from its size on a 720px-wide design to the screen width, keeping the aspect ratio
        private void resizeView(View view, int iW, int iH) {
            int design_width_root = 720;
            // Integer division truncates the results. On a 1080px wide screen, iW 85 gives 1080 *
            // 85 / 720 = 127, and then h = 127 * 66 / 85 = 98.
            int w = DeviceUtils.getDisplayMetrics().widthPixels * iW / design_width_root;
            int h = w * iH / iW;
            // The existing params object is changed in place, so the view must already have params
            // from the inflated layout.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = w;
            layoutParams.height = h;
        }

        public CategoryHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imgCategory);
            nameText = (GradientTextView) itemView.findViewById(R.id.tvNameCategory);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlItemCategory);
            // The touch animation is attached once per holder, while the click listener is
            // replaced on every bind.
            setupTouchAnimation();

            resizeView(image, 85, 66);
            // On a 1080px wide screen this gives 1080 * 160 / 720 = 240 wide and 240 * 133 / 160 =
            // 199 high.
            resizeView(itemLayout, 160, 133);

        }

        @SuppressLint("ClickableViewAccessibility")
        private void setupTouchAnimation() {
            // Play the tap animation on the item while it is pressed
            final Animation animTap = AnimationUtils.loadAnimation(context, R.anim.anim_click_image);
            // Returning false lets the touch continue to the click listener, so the animation does
            // not use up the tap.
            itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            itemLayout.startAnimation(animTap);
                            break;
                        }
                        // The release clears the animation that the press started.
                        case MotionEvent.ACTION_UP:
                            itemLayout.clearAnimation();
                            break;
                    }
                    return false;
                }
            });
        }

        /**
         * Allows at most one click per second.
         */
        private boolean isClickAllowed() {
            // elapsedRealtime counts from boot, so the initial lastClickTime of 0 lets the first
            // click through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return false;
            }
            // Only accepted clicks are stamped, so a click exactly one second after the last
            // accepted one passes, even if rejected clicks came in between.
            lastClickTime = SystemClock.elapsedRealtime();
            return true;
        }

        public void bindCategory(final CategoryItem category, final int position) {
            boolean selected = category.isSelected();
            itemLayout.setSelected(selected);

            // The icon depends on the selected flag, so the same tab shows a different resource
            // when it is highlighted.
            int iconResId = IconResolver.getToolIcon(category.getTab(), selected);
            image.setImageResource(iconResId);

            if (selected) {
                // Binding a selected row overwrites selectedPosition, so a full redraw moves it to
                // the selected row that was bound last.
                selectedPosition = position;
                nameText.setGradientEnabled(false, GradientTextView.GradientDirection.TOP_TO_BOTTOM);
            } else {
                nameText.setSolidColor(DeviceUtils.getColor(context, R.color.color_text_common));
            }
            nameText.setText(category.getName());


            // Replaced on every bind, and it captures this bind's category and position instead of
            // reading the adapter position at click time.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickAllowed()) {
                        return;
                    }
                    // With no listener set the click changes nothing, not even the highlight.
                    if (listener != null) {
                        // Highlights the tapped layout at once, before the redraw rebinds every
                        // row from the flags.
                        itemLayout.setSelected(true);
                        listener.onCategorySelected(category, selectedPosition);
                        // For example, with selectedPosition 1, a click on row 2 clears item 1 and
                        // sets item 2. A click on row 4 clears item 1 and then sets item 1 again,
                        // so the flags are unchanged but selectedPosition becomes 4.
                        items.get(selectedPosition).setSelected(false);
                        // Positions 3, 4 and 5 keep the previously selected item highlighted
                        items.get(position == 3 ? selectedPosition : position == 4 ? selectedPosition : position == 5 ? selectedPosition : position).setSelected(true);
                        selectedPosition = position;
                        // The redraw rebinds the rows, and any selected row that gets bound writes
                        // selectedPosition again, possibly undoing the assignment just above.
                        CategoryAdapter.this.notifyDataSetChanged();

                    }
                }
            });

        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(CategoryItem category, int position);
    }
}
