/*
 * Sets per-item offsets so that a RecyclerView grid with spanCount columns gets gaps of spacing
 * pixels between cells, and optionally the same spacing at the outer edges. The column is taken as
 * the adapter position modulo spanCount, which holds only when every item occupies exactly one
 * column and items fill rows in order.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // With spanCount 3 and spacing 12, the left/right offsets are 12/4, 8/8 and 4/12 for
            // the three columns. Every inner gap sums to 12 and both outer edges get 12.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // With spanCount 3 and spacing 12, the left/right offsets are 0/8, 4/4 and 8/0, so
            // inner gaps sum to 12 and the outer edges get none.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top offset. Every later row gets spacing above it, which
            // separates it from the row before.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
