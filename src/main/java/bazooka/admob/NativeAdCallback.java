/*
 * Tells the caller whether a requested native ad was shown or failed.
 */
package bazooka.admob;

public interface NativeAdCallback {
    void onAdReady();

    void onAdFailed(String messageError);
}
