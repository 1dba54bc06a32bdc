/*
 * Reports whether a NativeAdsManager preload loaded its stack or failed.
 */
package bazooka.ads;

public interface PreloadListener {
    void onAdsLoaded();
    void onAdsFailed();
}
