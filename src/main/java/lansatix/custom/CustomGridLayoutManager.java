package lansatix.custom;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid layout manager whose vertical scrolling can be switched off while keeping the grid layout.
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    // Flag to determine if scrolling should be enabled or not
    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Lays the grid out to scroll horizontally when true (spans become rows), vertically otherwise.
     */
    public void setScrollHorizontal(boolean horizontal) {
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
    }

    @Override
    public boolean canScrollVertically() {
        // Only enable vertical scrolling if the scrollEnabled flag is set to true
        return scrollEnabled && super.canScrollVertically();
    }
}
