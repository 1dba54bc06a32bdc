/*
 * Static wrapper that passes the context and app ID directly to MobileAds.initialize.
 */
package bazooka.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public final class MobileAdsInitializer {
    public static void initialize(Context context, String appID) {
        MobileAds.initialize(context, appID);
    }
}
