// Stand-in for Google Mobile Ads' NativeAdOptions (pre-v20 API; not served here): holds the options set.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Keeps the options but offers no getters, unlike the SDK's class, so nothing can read them back.
 */
public final class NativeAdOptions {

    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final VideoOptions videoOptions;
    private final int mediaAspectRatio;
    private final boolean requestMultipleImages;
    private final int adChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        this.videoOptions = builder.videoOptions;
        this.mediaAspectRatio = builder.mediaAspectRatio;
        this.requestMultipleImages = builder.requestMultipleImages;
        this.adChoicesPlacement = builder.adChoicesPlacement;
    }

    public static final class Builder {

        private VideoOptions videoOptions;
        private int mediaAspectRatio;
        private boolean requestMultipleImages;
        private int adChoicesPlacement = ADCHOICES_TOP_RIGHT;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            this.adChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
