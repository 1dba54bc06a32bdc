/*
 * Callback with one method per touch phase (down, up, move and cancel), each receiving the view
 * and its event.
 */
package lansatix.callback;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener{
    void onTouchDown(View view, MotionEvent event);

    void onTouchUp(View view, MotionEvent event);

    void onTouchMove(View view, MotionEvent event);

    void onTouchCancel(View view, MotionEvent event);

}
