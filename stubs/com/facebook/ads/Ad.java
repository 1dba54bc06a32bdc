// Stand-in for Facebook Audience Network's Ad (6.x API; not served here): what every ad is, and the load
// config that each ad's buildLoadAdConfig() builds (the SDK has one config type per ad; one generic pair
// serves here).
package com.facebook.ads;

/**
 * The SDK's Ad also declares loadAd, getPlacementId and isAdInvalidated.
 */
public interface Ad {

    void destroy();

    /** Carries the listener a load reports to. */
    final class LoadAdConfig<L extends AdListener> {

        final L listener;

        LoadAdConfig(L listener) {
            this.listener = listener;
        }
    }

    final class LoadConfigBuilder<L extends AdListener> {

        private L listener;

        LoadConfigBuilder() {
        }

        public LoadConfigBuilder<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig<L> build() {
            return new LoadAdConfig<>(listener);
        }
    }
}
