/*
 * Keeps one shared Audience Network interstitial and a set of banner views stored by key. The
 * interstitial is loaded once and, after each dismissal, reloaded with the same listener so a
 * fresh ad is ready for the next showInterstitial call. Every interstitial event is forwarded to
 * the single AdCallback set through setCallback. Banners are sized from a CardHeight, placed into
 * the caller's container only once they have loaded, and stored by key so destroyBanner can
 * release them later.
 */
package bazooka.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lansatix.CardHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.Logger;
import lansatix.util.WorkQueue;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;

/** Support load/show Interstitial, banner for Facebook */
public class FacebookAdManager {
    private final String tag = "AdManager";

    /**
     * Lazily created by getInstance; it is public, so other code can also replace it directly.
     */
    public static FacebookAdManager instance;
    private HashMap<String, AdView> bannerViews = new HashMap<>();
    private AdCallback callback;
    /**
     * Replaced by each loadInterstitial call that finds no ready ad; showInterstitial and
     * destroyInterstitial act on whichever object is current.
     */
    public InterstitialAd interstitialAd;

    public FacebookAdManager() {
        super();
        bannerViews = new HashMap<>();
    }

    public static FacebookAdManager getInstance() {
        if (instance == null) instance = new FacebookAdManager();
        return instance;
    }

    public void loadInterstitial(Activity activity, String idAds) {
        // An ad that has already loaded is kept. A new request starts only when no ad exists or
        // the current one is not loaded, for example after an error.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) return;

        interstitialAd = new InterstitialAd(activity, idAds);
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (callback != null) callback.onInterstitialDisplayed();
                Logger.log("FacebookAd", "initInterstitialAd onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (callback != null) callback.onInterstitialDismissed();
                Logger.log("FacebookAd", "initInterstitialAd onInterstitialDismissed");

                // Reloading here with this same listener keeps an interstitial ready for the next
                // show without another loadInterstitial call.
                interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(this).build());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // No retry follows an error; only the next loadInterstitial call starts a new
                // request.
                if (callback != null) callback.onAdError();
                Logger.log("FacebookAd", "initInterstitialAd onError = " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (callback != null) callback.onAdLoaded();
                Logger.log("FacebookAd", "initInterstitialAd onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (callback != null) callback.onAdClicked();
                Logger.log("FacebookAd", "initInterstitialAd onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    /**
     * Runs on the work queue. Whenever nothing is shown, whether no ad is loaded or show() returns
     * false, the callback still gets onInterstitialDismissed so the caller's flow continues as if
     * an ad had closed.
     */
    public void showInterstitial() {
        WorkQueue.getInstance().post(new WorkQueue.Work() {
            @Override
            public void onWork() {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    boolean shown = interstitialAd.show();
                    if (!shown) {
                        if (callback != null) callback.onInterstitialDismissed();
                    }
                } else {
                    if (callback != null) callback.onInterstitialDismissed();
                }
            }
        });
    }

    public void destroyInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public void loadBanner(final Activity activity, String idAds, final LinearLayout container, CardHeight cardHeight, final AdHandler adHandler, final String key) {
        Logger.log(tag,"Facebook : Start load banner");
        final AdView adView;
        // Size comes from the card height: null or HEIGHT_50DP gives a banner 50 high,
        // HEIGHT_100DP gives one 90 high, and any other value gives the rectangle 250 high.
        if (cardHeight == null || cardHeight == CardHeight.HEIGHT_50DP) {
            adView = new AdView(activity, idAds, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        } else if (cardHeight == CardHeight.HEIGHT_100DP) {
            adView = new AdView(activity, idAds, AdSize.BANNER_HEIGHT_90);
        } else {
            adView = new AdView(activity, idAds, AdSize.RECTANGLE_HEIGHT_250);
        }

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(tag, "Facebook : Load banner error keyManager = " + key + "\t AdError = " + adError.getErrorMessage());
                // On failure the handler is told to destroy, and the container is left unchanged.
                if (adHandler != null) {
                    adHandler.destroy();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(tag,"Facebook : Load banner done keyManager = " + key);
                // Detaching first is needed because Android rejects adding a view that still has a
                // parent by throwing IllegalStateException.
                ViewGroup parentView = (ViewGroup) adView.getParent();
                if (parentView != null) {
                    parentView.removeView(adView);
                    Logger.log(tag,"Facebook : Remove adView");
                }
                container.removeAllViews();
                container.addView(adView);
                if (adHandler != null) {
                    adHandler.load(AdNetwork.FACEBOOK);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        // The view is stored as soon as the request starts, before the outcome is known, so
        // destroyBanner can release it even while it is loading. A null or empty key skips
        // storage, and a repeated key replaces the earlier entry.
        if (key != null && key.length() > 0) bannerViews.put(key, adView);
    }

    /** Destroy adView and remove from HashMap */
    public void destroyBanner(final String key) {
        if (bannerViews == null) return;
        final AdView adView = bannerViews.get(key);
        if (adView != null) {
            // A NullPointerException during teardown is printed and swallowed so that the key is
            // still removed below.
            try {
                adView.removeAllViews();
                adView.destroy();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            Logger.log(tag,"Facebook : Destroy adView");
            bannerViews.remove(key);
        }
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives interstitial events; onInterstitialDismissed also arrives when showInterstitial had
     * nothing to show.
     */
    public interface AdCallback {
        public void onAdError();

        public void onAdLoaded();

        public void onAdClicked();

        public void onInterstitialDisplayed();

        public void onInterstitialDismissed();
    }

}
