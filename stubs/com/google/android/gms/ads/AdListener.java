// Stand-in for Google Mobile Ads' AdListener (pre-v20 API; not served here): a class whose callbacks
// do nothing until overridden, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
