/*
 * A ProgressBar whose indeterminate animation is tinted with the color_white resource as soon as
 * it is built, whether from code or from XML by any of the three constructors.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);

        tintIndeterminateDrawable();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tintIndeterminateDrawable();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tintIndeterminateDrawable();
    }

    private void tintIndeterminateDrawable() {
        Drawable d = getIndeterminateDrawable();
        if (d != null) {
            // SRC_IN keeps the drawable's shape and paints its visible pixels in the tint color; a
            // bar with no indeterminate drawable is left as it is.
            d.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_IN);
        }
    }
}
