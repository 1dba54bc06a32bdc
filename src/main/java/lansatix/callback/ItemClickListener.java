package lansatix.callback;

import android.view.View;

/**
 * Listener for item click
 */
public interface ItemClickListener {
    /**
     * Position, clicked view and the item bound at that position.
     */
    void onItemClick(int position, View view, Object data);
}
