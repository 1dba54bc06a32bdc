package com.privoza.networklibs;

/**
 * Holds the base URL of the content server and the debug flag of the network layer. The base URL
 * given to init is the default: the Java system property "content.server.url", when set and not
 * empty, replaces it, so that no request goes to the written address.
 */
public final class NetworkConfig {
    public static final String PROPERTY_CONTENT_SERVER_URL = "content.server.url";

    private static String baseUrl;
    private static boolean debug;

    private NetworkConfig() {
    }

    public static void init(String defaultBaseUrl, boolean isDebug) {
        baseUrl = resolveBaseUrl(defaultBaseUrl);
        debug = isDebug;
    }

    /**
     * The base URL always ends with '/', as Retrofit needs for relative endpoint paths.
     */
    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : resolveBaseUrl(null);
    }

    public static boolean isDebug() {
        return debug;
    }

    private static String resolveBaseUrl(String defaultBaseUrl) {
        String url = System.getProperty(PROPERTY_CONTENT_SERVER_URL);
        if (url == null || url.trim().isEmpty()) url = defaultBaseUrl;
        else url = url.trim();
        if (url != null && !url.endsWith("/")) url = url + "/";
        return url;
    }
}
