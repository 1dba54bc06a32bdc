/*
 * Adds horizontal edge spacing to the first item and, in one case, to the last, leaving every
 * other item with no side offsets.
 */
package com.FenleVan.VideoMakerSlideshow.trimmer;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int edgeSpacing;
    private int spanCount;

    public SpacingDecoration(int edgeSpacing, int spanCount) {
        this.edgeSpacing = edgeSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);

        if (pos == 0) {
            outRect.left = edgeSpacing;
            outRect.right = 0;
        } else if (spanCount > 10 && pos == spanCount - 1) {
            outRect.left = 0;
            outRect.right = edgeSpacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }

}
