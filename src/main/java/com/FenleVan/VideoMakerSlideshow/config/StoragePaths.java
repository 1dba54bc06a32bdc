/*
 * Holds app-wide display strings and the storage folders under the public DCIM directory used for
 * archives, audio, fonts, temporary files and extracted packs.
 */
package com.FenleVan.VideoMakerSlideshow.config;

import android.os.Environment;

import lansatix.util.DeviceUtils;

public class StoragePaths {

    /**
     * Language-dependent values are fixed once, when the class loads, so a later language change
     * is not seen until the process restarts.
     */
    public static final String appTitle = DeviceUtils.isVietnameseLanguage() ? "Trái Tim" : "The Love";
    public static final String networkErrorMessage = DeviceUtils.isVietnameseLanguage() ? "Kết nối mạng lỗi" : "error network";
    public static final String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/VideoMakerEditor";
    /**
     * zipDir and audioDir end with a slash, so a file name can be appended directly, as the theme
     * dialog does with zipDir + fileName. The other folders do not end with a slash. The leading
     * dots hide these folders from common file listings.
     */
    public static final String zipDir = baseDir + "/.zip/";
    public static final String audioDir = baseDir + "/.Audio/";
    public static final String tempDir = baseDir + "/.Temp";
    public static final String extractDir = baseDir + "/.extract";
    public static final String mvmTempDir = baseDir + "/.mvm_temp";
    public static final String fontsDir = baseDir + "/.Fonts";
    public static final String packDir = baseDir + "/.Pack";

    /**
     * Pass the sticker file name to String.format in place of %s. The result points into the app's
     * bundled assets.
     */
    public static final String stickerUrlTemplate = DeviceUtils.isVietnameseLanguage() ?
            "file:///android_asset/stickers/ARTWORKS/Sticker_Icon/VI/%s" :
            "file:///android_asset/stickers/ARTWORKS/Sticker_Icon/%s";
}
