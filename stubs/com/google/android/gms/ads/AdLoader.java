// Stand-in for Google Mobile Ads' native AdLoader (pre-v20 API; not served here): no native ad ever fills;
// each loadAd/loadAds ends in one onAdFailedToLoad(ERROR_CODE_NO_FILL), delivered later on the main
// thread, and the unified-ad listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    /** Stands for the round trip to the ad server before it answers "no fill". */
    private static final long NO_FILL_DELAY_MS = 500;

    private final AdListener adListener;
    private boolean loading = false;

    private AdLoader(Builder builder) {
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        loading = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, NO_FILL_DELAY_MS);
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {

        private AdListener adListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedNativeAdListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.unifiedNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions nativeAdOptions) {
            this.nativeAdOptions = nativeAdOptions;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
