/*
 * Chooses a banner background drawable, the Facebook border for FACEBOOK and the default for any
 * other network, and applies it to non-null views.
 */
package ads;

import android.view.View;

import lansatix.callback.AdNetwork;

public class AdBackgroundHelper {

    public static int getBannerBackground(AdNetwork network) {
        return network == AdNetwork.FACEBOOK ? R.drawable.border_facebook_ad_banner : R.drawable.bg_banner_ad;
    }

    public static void setBannerBackground(View banner, AdNetwork network) {
        if (banner != null) {
            banner.setBackgroundResource(getBannerBackground(network));
        }
    }
}
