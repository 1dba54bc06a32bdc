/*
 * Manages the app's Mobile Ads SDK ads through one shared instance: a full-screen interstitial,
 * one reusable medium-rectangle AdView, and any number of banners tracked by a caller-supplied
 * key. Each ad is created, given a listener and sent an AdRequest. Its listener callbacks log,
 * update state and pass events on to the app's own listener or AdHandler. Interstitial and
 * rectangle ads request a fresh ad on the same object when closed. Banners are placed into their
 * container only after they load, and destroyAd releases them later by key.
 */
package bazooka.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import lansatix.CardHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.Logger;
import lansatix.util.WorkQueue;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

public class AdMobManager {
    /**
     * Holds the name of the last listener callback the rectangle AdView received; loadRectangle
     * reuses that view only when this is onAdLoaded.
     */
    private enum AdState {
        onAdClosed, onAdFailedToLoad, onAdLeftApplication, onAdLoaded, onAdOpened
    }

    /**
     * App-side callbacks for the interstitial, each called from the matching SDK event in
     * loadInterstitial; onClosed is also called when showInterstitial finds nothing loaded.
     */
    public interface InterstitialAdListener {
        abstract void onLeftApplication();
        abstract void onOpened();
        abstract void onFailedToLoad();
        abstract void onLoaded();
        abstract void onClosed();
    }

    /**
     * App-side callbacks for the shared rectangle AdView, driven by the listener that
     * loadRectangle attaches.
     */
    public interface RectangleAdListener {
        abstract void onLeftApplication();
        abstract void onOpened();
        abstract void onFailedToLoad();
        abstract void onLoaded();
        abstract void onClosed();
    }

    public InterstitialAdListener interstitialListener;
    public RectangleAdListener rectangleListener;
    public InterstitialAd interstitialAd;
    /**
     * Checked by loadInterstitial, showInterstitial, loadRectangle and addRectangle; when false,
     * these return without creating or showing anything.
     */
    public boolean enabled = true;
    /** Set by the app at start; requests are built the same either way. */
    public boolean testMode = false;
    public AdView adView;
    /**
     * Null until the rectangle AdView reports its first event.
     */
    private AdState adState;
    /**
     * Banner views from loadBanner keyed by keyManage, so destroyAd can find them; a repeated key
     * replaces the earlier entry without destroying that view.
     */
    private HashMap<String, AdView> bannerAdsByKey = new HashMap<String, AdView>();

    public static AdMobManager instance;
    /**
     * Creates the shared instance on first call; after destroyInstance, the next call builds a new
     * one with empty state.
     */
    public static AdMobManager getInstance() {
        if (instance == null)
            instance = new AdMobManager();
        return instance;
    }
    public static void destroyInstance() {
        instance = null;
    }

    public AdMobManager() {
        bannerAdsByKey = new HashMap<String, AdView>();
    }

    /**
     * Builds a new InterstitialAd and starts a request, unless the current one is still loading or
     * already loaded, in which case that pending or ready ad is kept.
     */
    public void loadInterstitial(final Activity activity, String adUnitID) {
        if (!enabled) return;

        if (interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded()))
            return;

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitID);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Requests the next ad on the same InterstitialAd as soon as one is dismissed, so
                // a later showInterstitial has something to show.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                if (interstitialListener != null)
                    interstitialListener.onClosed();

                Logger.log("AdMobAd", "iniInterstitialAd onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (interstitialListener != null)
                    interstitialListener.onFailedToLoad();

                Logger.log("AdMobAd", "iniInterstitialAd onAdFailedToLoad");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                if (interstitialListener != null)
                    interstitialListener.onLeftApplication();

                Logger.log("AdMobAd", "iniInterstitialAd onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (interstitialListener != null)
                    interstitialListener.onLoaded();

                Logger.log("AdMobAd", "iniInterstitialAd onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if (interstitialListener != null)
                    interstitialListener.onOpened();

                Logger.log("AdMobAd", "iniInterstitialAd onAdOpened");
            }
        });
    }

    public void showInterstitial() {
        if (!enabled) return;

        // Showing runs inside work posted to WorkQueue; whether an ad is loaded is checked when
        // that work runs, not when this method is called.
        WorkQueue.getInstance().post(new WorkQueue.Work() {
            @Override
            public void onWork() {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    // With no ad ready, the listener still gets onClosed, so code waiting for the
                    // interstitial to finish carries on as if it had been shown and dismissed.
                    if (interstitialListener != null)
                        interstitialListener.onClosed();
                }
            }
        });
    }

    /**
     * Keeps one medium-rectangle AdView in adView. If that view's last event was onAdLoaded it is
     * reused; otherwise, for example after open, close, leave or failure, a new view replaces it
     * and a request is sent.
     */
    public void loadRectangle(Activity activity, String adUnitId) {
        if (!enabled) return;

        if (adView != null && adState == AdState.onAdLoaded)
            return;

        adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adUnitId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                Logger.log("AdMobAd", "iniAdView300x250 onAdClosed");

                adState = AdState.onAdClosed;

                if (rectangleListener != null)
                    rectangleListener.onClosed();

                // Reloads the same view after it closes; adState stays onAdClosed until the new
                // ad's onAdLoaded arrives.
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                Logger.log("AdMobAd", "iniAdView300x250 onAdFailedToLoad");

                adState = AdState.onAdFailedToLoad;

                if (rectangleListener != null)
                    rectangleListener.onFailedToLoad();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Logger.log("AdMobAd", "iniAdView300x250 onAdLeftApplication");

                adState = AdState.onAdLeftApplication;

                if (rectangleListener != null)
                    rectangleListener.onLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Logger.log("AdMobAd", "iniAdView300x250 onAdLoaded");

                adState = AdState.onAdLoaded;

                if (rectangleListener != null)
                    rectangleListener.onLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                Logger.log("AdMobAd", "iniAdView300x250 onAdOpened");

                adState = AdState.onAdOpened;

                if (rectangleListener != null)
                    rectangleListener.onOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Looks up the container under rootView, which must be a LinearLayout, clears it and places
     * the shared rectangle view in it; does nothing when the container is missing or ads are
     * disabled.
     */
    public void addRectangle(Activity activity, int viewGroupResId, View rootView, String adUnitId) {
        LinearLayout adContainer = (LinearLayout) rootView.findViewById(viewGroupResId);
        if (adContainer != null && enabled) {
            adContainer.removeAllViews();
            loadRectangle(activity, adUnitId);
            // A View can have only one parent, so the rectangle is detached from any earlier
            // container first; otherwise addView would throw.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            adContainer.addView(adView);
        }
    }

    /**
     * Creates a separate banner AdView on each call. The view goes into adContainer only once it
     * loads, and adHandler gets load(ADMOB) on success or destroy() on failure.
     */
    public void loadBanner(Activity activity, String adUnitId, final LinearLayout adContainer, CardHeight cardHeight, final AdHandler adHandler, final String keyManage) {
        final AdView adView = new AdView(activity);

        // Null or HEIGHT_50DP gives BANNER, HEIGHT_100DP gives LARGE_BANNER, and any other
        // CardHeight gives MEDIUM_RECTANGLE.
        if (cardHeight != null && cardHeight != CardHeight.HEIGHT_50DP) {
            if (cardHeight == CardHeight.HEIGHT_100DP)
                adView.setAdSize(AdSize.LARGE_BANNER);
            else
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else
            adView.setAdSize(AdSize.BANNER);

        adView.setAdUnitId(adUnitId);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                final String tag = "loadBannerAdMob";
                Logger.log(tag, "onAdFailedToLoad, keyManager = " + keyManage + "\terrorCode = " + errorCode);
                if (adHandler != null)
                    adHandler.destroy();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                final String tag = "loadBannerAdMob";
                Logger.log(tag, "onAdLoaded, keyManager = " + keyManage);

                // Detaching from any previous parent and emptying the container first leaves the
                // container holding only this banner.
                ViewGroup parentView = (ViewGroup) adView.getParent();
                if (parentView != null)
                    parentView.removeView(adView);
                adContainer.removeAllViews();
                adContainer.addView(adView);
                if (adHandler != null)
                    adHandler.load(AdNetwork.ADMOB);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest adRequest =  new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Null or empty keys are not stored, so those banners cannot be released later through
        // destroyAd.
        if (keyManage != null && keyManage.length() > 0)
            bannerAdsByKey.put(keyManage, adView);
    }

    /**
     * Destroys and forgets the banner stored under keyManage; an unknown or null key does nothing.
     */
    public void destroyAd(String keyManage) {
        AdView adView = bannerAdsByKey.get(keyManage);
        if (adView != null) {
            adView.destroy();
            bannerAdsByKey.remove(keyManage);
        }
    }

    public void setInterstitialListener(InterstitialAdListener listener) {
        interstitialListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * True only when an interstitial exists and reports loaded; a load still in progress counts as
     * false.
     */
    public boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
