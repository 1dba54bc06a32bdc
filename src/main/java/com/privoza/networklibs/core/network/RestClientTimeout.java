package com.privoza.networklibs.core.network;

import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.ApiService;

/**
 * ApiService with short connect/read/write timeouts, for screens that must not wait long.
 */
public class RestClientTimeout {
    private final ApiService service;

    private RestClientTimeout(int timeoutSeconds) {
        service = RestClient.createRetrofit(NetworkConfig.getBaseUrl(), timeoutSeconds)
                .create(ApiService.class);
    }

    public static RestClientTimeout newInstance(int timeoutSeconds) {
        return new RestClientTimeout(timeoutSeconds);
    }

    public ApiService getService() {
        return service;
    }
}
