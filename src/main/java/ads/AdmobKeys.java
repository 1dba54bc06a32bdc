/*
 * Holds the AdMob ad unit keys as public fields with matching getters and setters. AdManager uses
 * fullKey for interstitials, bannerKey for banners and advancedKey for native and preloaded ads.
 * The fields start null.
 */
package ads;

import java.io.Serializable;

public class AdmobKeys implements Serializable {

    public String bannerKey;

    public String fullKey;

    public String advancedKey;

    public String nativeKey;

    /**
     * Prints one labelled line each for the banner, full and advanced keys; nativeKey is not
     * included.
     */
    @Override
    public String toString() {
        return "KEY_ADMOB_BANNER = " + bannerKey + "\n" +
                "KEY_ADMOB_FULL = " + fullKey + "\n" +
                "KEY_ADMOB_ADVANCED = " + advancedKey + "\n";
    }

    public String getBannerKey() {
        return bannerKey;
    }

    public void setBannerKey(String bannerKey) {
        this.bannerKey = bannerKey;
    }

    public String getFullKey() {
        return fullKey;
    }

    public void setFullKey(String fullKey) {
        this.fullKey = fullKey;
    }

    public String getAdvancedKey() {
        return advancedKey;
    }

    public void setAdvancedKey(String advancedKey) {
        this.advancedKey = advancedKey;
    }

    public String getNativeKey() {
        return nativeKey;
    }

    public void setNativeKey(String nativeKey) {
        this.nativeKey = nativeKey;
    }
}
