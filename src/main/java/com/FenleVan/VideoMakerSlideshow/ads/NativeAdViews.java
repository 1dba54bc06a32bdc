package com.FenleVan.VideoMakerSlideshow.ads;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * Create all kinds of native ad views
 */
public class NativeAdViews {

    /**
     * Create Admob AppInstall view 300dp
     *
     * @return View of Admob AppInstall 300dp
     */
    public static UnifiedNativeAdView createAdmobAppInstall300(Activity context) {
        // Inflated with a null parent, so the root layout params in the XML are not applied until
        // the caller adds the view to a container.
        return (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.admob_custom_ad_app_install_300dp, null);
    }

    /**
     * Same as the 300dp view but built from the layout used for the left menu or the save screen.
     */
    public static UnifiedNativeAdView createAdmobAppInstall300Menu(Activity context) {
        return (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.admob_custom_ad_app_install_300dp_for_menuleft_or_save, null);
    }

    /**
     * Create Admob AppInstall view 100dp
     *
     * @return View of Admob AppInstall 100dp
     */
    public static UnifiedNativeAdView createAdmobAppInstall100(Activity context) {
        // The cast only holds while the layout's root element is a UnifiedNativeAdView; changing
        // the root breaks it at runtime.
        return (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.admob_custom_ad_app_install_100dp, null);
    }

    /**
     * Create Facebook Advanced view 300dp
     *
     * @return View of Facebook Advanced 300dp
     */
    public static RelativeLayout createFacebookAdvanced300(Activity context) {
        // The cast needs the layout's root element to be a RelativeLayout.
        return (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.facebook_custom_advanced_layout_300dp, null);
    }

    public static RelativeLayout createFacebookAdvanced300Menu(Activity context) {
        return (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.facebook_custom_advanced_layout_300dp_for_menuleft_or_save, null);
    }

    /**
     * Create Facebook Advanced view Native
     *
     * @return View of Facebook Advanced Native
     */
    public static RelativeLayout createFacebookAdvancedNative(Activity context) {
        return (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.facebook_custom_advanced_layout_native, null);
    }
}
