/*
 * Thin static wrappers over the Audience Network SDK that initialise it for the application unless
 * it is already initialised, and ask whether the current process is the SDK's ads process.
 */
package bazooka.ads;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkHelper {
    public static void initAds(Application application) {
        if (!AudienceNetworkAds.isInitialized(application)) {
            AudienceNetworkAds.initialize(application);
        }
    }

    public static boolean isAdsProcess(Application application) {
        return AudienceNetworkAds.isInAdsProcess(application);
    }
}
