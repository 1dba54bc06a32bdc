/*
 * Fragment showing a grid of frame images, with cells sized so that column by row of them fit the
 * visible list. Each cell can also show one shared bitmap. All settings and the frame list come
 * from the fragment arguments. onViewCreated reads them, builds the grid manager and an empty
 * adapter, then waits for the first layout pass to learn the list's size. Only then are the cell
 * and image sizes computed and the frames handed to the adapter, which also tracks one selected
 * cell. A GridSizeListener set before the view is created receives both the cell size and the
 * taps.
 */
package lansatix.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lansatix.callback.GridSizeListener;
import lansatix.util.DeviceUtils;
import lansatix.util.LibResources;
import lansatix.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GridIconHorizontalPager {
    public static class FrameFragment extends Fragment {
        /**
         * Read from the arguments in setupAdapter, but passed to the adapter only once the sizes
         * are known.
         */
        private List<FrameItem> frames;

        private GridSizeListener selectListener;

        private RecyclerView recyclerView;

        private FrameAdapter adapter;

        private View rootView;

        /**
         * Optional bitmap from the arguments, shown in every cell's second image when present.
         */
        private Bitmap girlBitmap;

        /**
         * When this is null, frame images keep the scale type set in their layout.
         */
        private ImageView.ScaleType scaleType = null;

        /**
         * These defaults apply whenever the arguments lack the matching key.
         */
        private boolean scrollable = false;
        private boolean scrollHorizontal = false;

        private int thumbWidth = 0;
        private int thumbHeight = 0;
        /**
         * column is the span count, which GridLayoutManager requires to be at least 1. column and
         * row also divide the list size during layout, so both must be above zero by then.
         */
        private int column = 0;
        private int row = 0;

        public void setSelectListener(GridSizeListener selectListener) {
            this.selectListener = selectListener;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The view is inflated without attaching, because the fragment manager adds the
            // returned view to container itself.
            rootView = inflater.inflate(LibResources.LayoutIds.lib_fragment_frame, container, false);
            recyclerView = rootView.findViewById(LibResources.ViewIds.recycler_list_frame);
            return rootView;
        }

        private void readArguments() {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // A missing SCALE_TYPE yields null, which leaves frame images at their layout's
                // scale type.
                scaleType = (ImageView.ScaleType) bundle.getSerializable("SCALE_TYPE");
                // Each lookup falls back to the field's current value, so absent keys keep the
                // defaults above.
                scrollable = bundle.getBoolean("SCROLLABLE", scrollable);
                scrollHorizontal = bundle.getBoolean("SCROLL_HORIZONTAL", scrollHorizontal);
                thumbWidth = bundle.getInt("THUMB_WIDTH", thumbWidth);
                thumbHeight = bundle.getInt("THUMB_HEIGHT", thumbHeight);
                column = bundle.getInt("COLUMN", column);
                row = bundle.getInt("ROW", row);
                girlBitmap = bundle.getParcelable("BITMAP_GIRL");
            }
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Arguments must be read before the layout manager is built, because it needs column,
            // scrollable and scrollHorizontal.
            readArguments();

            // Use CustomGridLayoutManager instead of default GridLayoutManager
            CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), column);
            layoutManager.setScrollEnabled(scrollable);  // Disable or enable scrolling based on scrollable flag

            layoutManager.setScrollHorizontal(scrollHorizontal);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            // The adapter starts with no frames, so no cell is bound before its size is known.
            setupAdapter();
            // This runs after the recycler has been measured, the first point at which its real
            // width and height can be read.
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int no_space = getResources().getDimensionPixelSize(LibResources.DimenIds.no_space);

                            int viewWidth = recyclerView.getWidth();
                            int viewHeight = recyclerView.getHeight();
                            // With a 720 by 400 list, 4 columns, 2 rows and no_space of 0, each
                            // cell is 180 by 200.
                            int cellWidth = (viewWidth / column) - no_space;
                            int cellHeight = (viewHeight / row) - no_space;

                            int imageWidth = 0;
                            int imageHeight = 0;
                            if (thumbWidth > 0 && thumbHeight > 0) {
                                // The thumbnail is fitted into the cell keeping its aspect ratio.
                                // A 100 by 300 thumbnail in a 180 by 200 cell scales by min(1.8,
                                // 0.667), giving 67 by 200. Unless both thumbnail sizes are
                                // positive, the images stay 0 by 0.
                                float scaleBy = Math.min(((float) cellWidth / thumbWidth), ((float) cellHeight / thumbHeight));
                                imageWidth = Math.round(scaleBy * thumbWidth);
                                imageHeight = Math.round(scaleBy * thumbHeight);
                            }

                            if (selectListener != null) {
                                // Reports the cell size, not the fitted image size.
                                selectListener.onSizeChanged(cellWidth, cellHeight);
                            }
                            // The frames are appended to the adapter's list and every row rebinds
                            // with the new sizes. Removing the listener right after this keeps
                            // later layout passes from appending the same frames again.
                            adapter.addFrames(frames, cellWidth, cellHeight, imageWidth, imageHeight);
                            DeviceUtils.removeGlobalLayoutListener(recyclerView, this);
                            // Only logs the list's left edge on screen.
                            Rect rect = new Rect();
                            recyclerView.getGlobalVisibleRect(rect);
                            Logger.log("FrameFragment", "RECT RECT: " + rect.left);
                        }
                    });
        }

        private void setupAdapter() {
            // Unlike readArguments, this assumes the arguments exist and hold FRAME_DATA, since
            // frames.size() is called below.
            frames = (List<FrameItem>) getArguments().getSerializable("FRAME_DATA");
            adapter = new FrameAdapter(getContext(), recyclerView, scaleType);
            // selectListener is the one set before the view was created, or null.
            adapter.setOnItemClickListener(selectListener);
            recyclerView.setAdapter(adapter);
            Logger.log("FrameFragment", "LIST FRAME: " + frames.size());
        }

        /**
         * Holds the frames, the cell and image sizes applied on every bind, and the single
         * selected position.
         */
        private class FrameAdapter extends RecyclerView.Adapter {

            private List<FrameItem> frames;
            private GridSizeListener itemClickListener;
            private int itemWidth = 0;
            private int itemHeight = 0;

            private int imageWidth = 0;
            private int imageHeight = 0;
            /**
             * -1 means no cell is selected.
             */
            private int selectedPosition = -1;

            /**
             * Applied once per view holder, when the holder is created.
             */
            private ImageView.ScaleType scaleType = null;

            private Context context;

            private RecyclerView recyclerView;

            public FrameAdapter(Context context, RecyclerView recyclerView, ImageView.ScaleType scaleType) {
                this.context = context;
                this.frames = new ArrayList<>();
                this.recyclerView = recyclerView;
                this.scaleType = scaleType;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createItemViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((FrameViewHolder) holder, position);
            }

            public void setOnItemClickListener(GridSizeListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            public void addFrames(List<FrameItem> frames, int itemWidth, int itemHeight, int imageWidth, int imageHeight) {
                this.itemWidth = itemWidth;
                this.itemHeight = itemHeight;
                this.imageWidth = imageWidth;
                this.imageHeight = imageHeight;

                if (this.frames == null) {
                    this.frames = new ArrayList<>();
                }
                this.frames.addAll(frames);

                notifyDataSetChanged();
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            public FrameViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(LibResources.LayoutIds.lib_item_choose_frame, parent, false);
                FrameViewHolder holder = new FrameViewHolder(view);
                return holder;
            }

            public void bindItem(FrameViewHolder holder, int position) {
                FrameItem item = frames.get(position);
                // Both images take the fitted thumbnail size while the cell root takes the full
                // cell size, so any leftover space stays inside the cell.
                holder.frameImage.getLayoutParams().width = imageWidth;
                holder.frameImage.getLayoutParams().height = imageHeight;

                holder.girlImage.getLayoutParams().width = imageWidth;
                holder.girlImage.getLayoutParams().height = imageHeight;

                // The cast holds only while itemRoot is the view the grid lays out directly, since
                // the grid manager creates those params.
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemRoot.getLayoutParams();
                lp.width = itemWidth;
                lp.height = itemHeight;
                holder.itemRoot.setLayoutParams(lp);
                if (girlBitmap != null) {
                    holder.girlImage.setImageBitmap(girlBitmap);
                }

                DeviceUtils.loadImage(context, holder.frameImage, item.getUrl());
                // The selection flag is restored from selectedPosition on every bind, because
                // holders are reused across positions.
                holder.itemRoot.setSelected(position == selectedPosition);

                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the tapped cell stays selected; the rebind clears the others.
                        holder.itemRoot.setSelected(true);
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                        if (itemClickListener != null) {
                            // Passes the current position, the cell root, and the item captured
                            // when this row was bound.
                            itemClickListener.onItemClick(holder.getAdapterPosition(), holder.itemRoot, item);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return frames.size();
            }

            class FrameViewHolder extends RecyclerView.ViewHolder {
                RelativeLayout itemRoot;
                ImageView frameImage;
                ImageView girlImage;

                public FrameViewHolder(View itemView) {
                    super(itemView);
                    itemRoot = itemView.findViewById(LibResources.ViewIds.root_item_choose_frame);
                    frameImage = itemView.findViewById(LibResources.ViewIds.image_frame);
                    if (scaleType != null) {
                        frameImage.setScaleType(scaleType);
                    }
                    girlImage = itemView.findViewById(LibResources.ViewIds.image_girl);
                }
            }
        }

    }
}
