/*
 * Holds optional colour and drawable overrides that the native ad fill methods apply to the
 * default layouts; a zero colour or a null drawable keeps the layout's own value.
 */
package bazooka.admob;

import android.graphics.drawable.Drawable;

public class AppInstallOptions {

    private int backgroundColor;
    private int headlineColor;
    private int storeColor;
    private Drawable callToActionDrawable;
    private int callToActionColor;

    /**
     * Zeroes every override in place; the request methods call this when the caller supplies its
     * own ad view.
     */
    public void reset() {
        backgroundColor = 0;
        headlineColor = 0;
        storeColor = 0;
        callToActionDrawable = null;
        callToActionColor = 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getHeadlineColor() {
        return headlineColor;
    }

    public int getStoreColor() {
        return storeColor;
    }

    public Drawable getCallToActionDrawable() {
        return callToActionDrawable;
    }

    public int getCallToActionColor() {
        return callToActionColor;
    }
}
