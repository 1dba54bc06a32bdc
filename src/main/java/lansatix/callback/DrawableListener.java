/*
 * Callback for a drawable load, with one call when ready and one when cleared.
 */
package lansatix.callback;

import android.graphics.drawable.Drawable;

public interface DrawableListener {
    void onResourceReady(Drawable drawable);
    void onLoadCleared();
}
