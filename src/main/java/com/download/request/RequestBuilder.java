/*
 * Collects a request's url, method and content type, defaults priority to MEDIUM, and leaves the
 * other package-private fields zero or null; build hands itself to NetworkRequest, which reads
 * these fields directly.
 */
package com.download.request;

import com.download.Priority;

import java.util.HashMap;
import java.util.List;

public class RequestBuilder {

    HashMap<String, List<String>> headers;
    String url;
    String method;
    String contentType;
    Priority priority = Priority.MEDIUM;
    Object tag;
    int cacheMaxAge;
    int cacheMaxStale;
    String userAgent;

    public RequestBuilder(String url, String method, String contentType) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
    }

    public NetworkRequest build() {
        return new NetworkRequest(this);
    }
}
