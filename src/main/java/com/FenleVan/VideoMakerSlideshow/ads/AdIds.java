/*
 * Holds the ad unit ids for two ad networks as shared static fields, filled from string resources.
 * Each field keeps its initial value until loadIds runs, so it must be called with a valid Context
 * before any ad code reads an id.
 */
package com.FenleVan.VideoMakerSlideshow.ads;

import android.content.Context;

import com.videomaker.photos.music.videoeditor.slideshow.R;

/**
 * Ad network ids
 */
public class AdIds {

    public static String admobAppId = "";
    public static String admobBannerId = "";
    public static String admobFullId = "";
    public static String admobNativeId = "";
    public static String admobRewardedId = "";
    public static String facebookBannerId = "";
    public static String facebookNativeId = "";
    public static String facebookFullId = "";
    public static String facebookRewardedId = "";
    public static String facebookNativeBannerId = "";

    /**
     * Reads the ad ids from the string resources
     */
    public static void loadIds(Context context) {
        // Each of the ten assignments overwrites its field, so a repeated call just reloads the
        // same resource values; the resource ids are fixed at build time, so only a Context is
        // needed.
        admobAppId = context.getString(R.string.admob_ad_app_id);
        admobBannerId = context.getString(R.string.id_admob_banner);
        admobFullId = context.getString(R.string.id_admob_full);
        admobNativeId = context.getString(R.string.id_admob_native);
        admobRewardedId = context.getString(R.string.id_admob_rewarded);
        facebookBannerId = context.getString(R.string.id_facebook_banner);
        facebookNativeId = context.getString(R.string.id_facebook_native);
        facebookFullId = context.getString(R.string.id_facebook_full);
        facebookRewardedId = context.getString(R.string.id_facebook_rewarded);
        facebookNativeBannerId = context.getString(R.string.id_facebook_native_banner);
    }
}
