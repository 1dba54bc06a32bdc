/*
 * SurfaceView that sizes itself to show a video at the video's own aspect ratio. setVideoSize
 * picks a layout width and height from the video size, and from the given screen size on portrait
 * displays or the display metrics on landscape ones. It then fixes the surface buffer at the
 * video's pixel size and makes the view visible.
 */
package lansatix.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class ResizeSurfaceView extends SurfaceView {
    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public void setVideoSize(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        // A video size that is not positive leaves the view untouched, which also keeps the ratio
        // below from dividing by zero.
        if (videoWidth > 0 && videoHeight > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int widthDis = displayMetrics.widthPixels;
            int heightDis = displayMetrics.heightPixels;

            // density times 0 makes padding always 0, so the landscape heights below equal the
            // full display height.
            float padding = getContext().getResources().getDisplayMetrics().density * 0;
            // On a landscape display the sides are swapped, so there originalRatio becomes
            // videoHeight over videoWidth.
            float originalWidth = (widthDis < heightDis) ? videoWidth : videoHeight;
            float originalHeight = (widthDis < heightDis) ? videoHeight : videoWidth;
            float originalRatio = originalWidth / originalHeight;
            if (widthDis < heightDis) { // portrait phone
                if (videoWidth > videoHeight) { //video Ngang
                    // Fill the given width unless that would need more than the given height. A
                    // 1920 by 1080 video on 1080 by 1920 has ratio 1.778, giving 1080 wide by 607
                    // high.
                    if ((screenWidth / originalRatio) > screenHeight) {
                        params.height = screenHeight;
                        params.width = (int) (originalRatio * screenHeight);
                    } else {
                        params.height = (int) (screenWidth / originalRatio);
                        params.width = screenWidth;
                    }
                } else { //video doc
                    // Fill the given height unless that would need more than the given width, in
                    // which case fit to the width instead.
                    if ((screenHeight * originalRatio) > screenWidth) {
                        params.height = (int) (screenWidth / originalRatio);
                        params.width = screenWidth;
                    } else {
                        params.height = screenHeight;
                        params.width = (int) (screenHeight * originalRatio);
                    }
                }
            } else if (widthDis > heightDis) { // landscape phone
                if (videoWidth > videoHeight) { //video Ngang
                    // A 1280 by 720 video on a 1920 by 1080 display has ratio 0.5625. 1920 times
                    // 0.5625 is 1080, which is not above 1080, so the view becomes 1920 by 1080.
                    if ((widthDis * originalRatio) > heightDis) {
                        params.height = heightDis - (int) padding;
                        params.width = (int) ((heightDis - padding) / originalRatio);
                    } else {
                        params.height = (int) (widthDis * originalRatio);
                        params.width = widthDis;
                    }
                } else if (videoWidth < videoHeight) { //video doc
                    // Takes the full display height, with width equal to that height times
                    // videoWidth over videoHeight.
                    params.height = heightDis - (int) padding;
                    params.width = (int) ((heightDis - padding) / originalRatio);
                } else { //video vuong
                    params.height = heightDis - (int) padding;
                    params.width = params.height;
                }
            }
            setLayoutParams(params);
            // The surface buffer matches the video's pixel size, while the view's layout size
            // comes from the params above.
            getHolder().setFixedSize(videoWidth, videoHeight);
            setVisibility(View.VISIBLE);
        }
    }

}
