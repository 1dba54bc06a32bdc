/*
 * Rating bar that recolors its star drawable with the star_fill color resource whenever any of its
 * constructors runs. Below API 21 the color goes on as a color filter on a mutated drawable;
 * otherwise the drawable is tinted and set back as the progress drawable.
 */
package bazooka.admob;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.graphics.drawable.DrawableCompat;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;

public class CustomRatingBar extends AppCompatRatingBar {
    private final String tag = "CustomRatingBar";

    public CustomRatingBar(Context context) {
        super(context);
        applyStarColor();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStarColor();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStarColor();
    }

    private void applyStarColor() {
        // With no progress drawable set, the stars are left as they are.
        Drawable drawable = this.getProgressDrawable();
        if (drawable == null)
            return;

        // Below API 21 the stars are colored with a color filter instead of a tint
        if (DeviceUtils.getSdkVersion() < 21) {
            try {
                // mutate gives this bar its own drawable state, so the filter does not spread to
                // other views sharing the same resource.
                Drawable pd = drawable.mutate();
                if (pd != null) {
                    pd.setColorFilter(DeviceUtils.getColor(getContext(), R.color.star_fill), PorterDuff.Mode.SRC_IN);
                }

            } catch (NullPointerException e) {
                // A failure is only logged, and the stars keep their default color.
                Logger.log(tag, "CustomRatingBar : changeColor NullPointerException");
            }
        } else {
            DrawableCompat.setTint(drawable, DeviceUtils.getColor(getContext(), R.color.star_fill));
            this.setProgressDrawable(drawable);
        }
    }
}
