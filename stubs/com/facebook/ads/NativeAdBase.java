// Stand-in for Facebook Audience Network's NativeAdBase (6.x API; not served here): the native ad's
// media cache flags and the component tags the code names.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        NONE,
        ALL
    }

    public enum NativeComponentTag {
        AD_ICON,
        AD_TITLE,
        AD_BODY,
        AD_SOCIAL_CONTEXT,
        AD_CALL_TO_ACTION;

        /**
         * The SDK marks the view for its click reporting; the stand-in reports nothing, so the
         * view is left as it is.
         */
        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}
