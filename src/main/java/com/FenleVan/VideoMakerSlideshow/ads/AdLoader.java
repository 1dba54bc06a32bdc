/*
 * Fills the ad manager's three native slots with freshly inflated view pairs, each an Admob 100dp
 * app-install view plus a Facebook native layout: DETAIL fills first/one, CATEGORY second/two,
 * STICKER third/three.
 */
package com.FenleVan.VideoMakerSlideshow.ads;

import android.app.Activity;

import ads.AdManager;

/**
 * Load ad for activities
 */
public class AdLoader {

    /**
     * <p>Load ad for activities as you want</p>
     * <p>ALL loads every placement and stops processing the remaining placements</p>
     */
    public static void loadAds(Activity activity, AdPlacement... placements) {
        if (placements == null || placements.length == 0) {
            return;
        }
        // Placements are handled in the order given; repeating one inflates new views that replace
        // the earlier pair, and a null element fails at the switch with a NullPointerException.
        for (AdPlacement placement : placements) {
            switch (placement) {
                case PICK_IMAGE_DETAIL:
                    AdManager.getInstance().setNativeAdFirst(NativeAdViews.createAdmobAppInstall100(activity));
                    AdManager.getInstance().setLayoutOne(NativeAdViews.createFacebookAdvancedNative(activity));
                    break;
                case PICK_IMAGE_STICKER:
                    AdManager.getInstance().setNativeAdThird(NativeAdViews.createAdmobAppInstall100(activity));
                    AdManager.getInstance().setLayoutThree(NativeAdViews.createFacebookAdvancedNative(activity));
                    break;
                case PICK_IMAGE_CATEGORY:
                    AdManager.getInstance().setNativeAdSecond(NativeAdViews.createAdmobAppInstall100(activity));
                    AdManager.getInstance().setLayoutTwo(NativeAdViews.createFacebookAdvancedNative(activity));
                    break;
                case ALL:
                    AdManager.getInstance().setNativeAdFirst(NativeAdViews.createAdmobAppInstall100(activity));
                    AdManager.getInstance().setLayoutOne(NativeAdViews.createFacebookAdvancedNative(activity));
                    AdManager.getInstance().setNativeAdSecond(NativeAdViews.createAdmobAppInstall100(activity));
                    AdManager.getInstance().setLayoutTwo(NativeAdViews.createFacebookAdvancedNative(activity));
                    AdManager.getInstance().setNativeAdThird(NativeAdViews.createAdmobAppInstall100(activity));
                    AdManager.getInstance().setLayoutThree(NativeAdViews.createFacebookAdvancedNative(activity));
                    // Returning ends the loop, so placements after ALL are skipped, while any
                    // before it were already filled and are replaced here; for example (DETAIL,
                    // ALL, STICKER) fills slot one, then all three, and never reaches STICKER.
                    return;
            }
        }
    }
}
