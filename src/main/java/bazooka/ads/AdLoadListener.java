/*
 * Reports a native ad request's outcome: loaded, or failed with an error message.
 */
package bazooka.ads;

public interface AdLoadListener {
    void onAdLoaded();
    void onAdFailed(String message);
}
