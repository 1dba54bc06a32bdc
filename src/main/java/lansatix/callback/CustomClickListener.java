/*
 * Callback receiving a view together with the touch event behind the click.
 */
package lansatix.callback;

import android.view.MotionEvent;
import android.view.View;

public interface CustomClickListener {
    void OnCustomClick(View view, MotionEvent event);
}
