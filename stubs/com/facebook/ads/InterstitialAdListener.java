// Stand-in for Facebook Audience Network's InterstitialAdListener (6.x API; not served here).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
