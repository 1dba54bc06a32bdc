package com.download.internal;

/**
 * Defaults a request takes when its builder leaves a value unset. A cache value of 0 adds no
 * Cache-Control directive.
 */
public class NetworkConfig {

    private static final String DEFAULT_USER_AGENT = "com.download";

    private static NetworkConfig instance;

    private final String userAgent = DEFAULT_USER_AGENT;
    /**
     * Seconds, as RequestManager applies them. 0 adds no directive.
     */
    private final int cacheMaxAge = 0;
    private final int cacheMaxStale = 0;

    public static synchronized NetworkConfig getInstance() {
        if (instance == null) {
            instance = new NetworkConfig();
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getCacheMaxAge() {
        return cacheMaxAge;
    }

    public int getCacheMaxStale() {
        return cacheMaxStale;
    }
}
