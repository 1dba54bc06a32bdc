/*
 * Holds the Facebook placement keys, each defaulting to an empty string rather than null.
 * AdManager reads fullKey for interstitials, bannerKey for banners and advancedKey for native and
 * preloaded ads.
 */
package ads;

import java.io.Serializable;

public class FacebookKeys implements Serializable {

    public String bannerKey = "";

    public String advancedKey = "";

    public String fullKey = "";

    public String nativeKey = "";

    /**
     * Has a setter but no getter here; it can be read only through the public field or toString.
     */
    public String bannerNativeKey = "";

    /**
     * Lists the banner, advanced, banner-native and full keys, one labelled line each; nativeKey
     * is omitted.
     */
    @Override
    public String toString() {
        return "KEY_FACEBOOK_BANNER = " + bannerKey + "\n" +
                "KEY_FACEBOOK_ADVANCED = " + advancedKey + "\n" +
                "KEY_FACEBOOK_BANNER_NATIVE = " + bannerNativeKey + "\n" +
                "KEY_FACEBOOK_FULL = " + fullKey + "\n";
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public void setBannerKey(String bannerKey) {
        this.bannerKey = bannerKey;
    }

    public String getAdvancedKey() {
        return advancedKey;
    }

    public void setAdvancedKey(String advancedKey) {
        this.advancedKey = advancedKey;
    }


    public String getFullKey() {
        return fullKey;
    }

    public void setFullKey(String fullKey) {
        this.fullKey = fullKey;
    }


    public String getNativeKey() {
        return nativeKey;
    }

    public void setNativeKey(String nativeKey) {
        this.nativeKey = nativeKey;
    }

    public void setBannerNativeKey(String bannerNativeKey) {
        this.bannerNativeKey = bannerNativeKey;
    }
}
