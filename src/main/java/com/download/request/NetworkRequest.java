/*
 * Holds one network request's settings and runs its lifecycle from enqueue to a terminal callback.
 * It is built only through RequestBuilder; enqueue then stores the callback, assigns an id derived
 * from url, method and content type, and registers the request with RequestManager. Worker code
 * reports progress through notifyStart, notifyFinish, complete or deliverResponse, and each of
 * these posts its listener call to the callback executor only while the state is not CANCELLED.
 * complete, deliverResponse and the cancel path then clear every listener and unregister the
 * request, and cancel sets CANCELLED first so that later notifications are skipped.
 */
package com.download.request;

import com.download.CancelListener;
import com.download.DownloadCallback;
import com.download.DownloadException;
import com.download.DownloadStatus;
import com.download.FinishListener;
import com.download.Priority;
import com.download.RequestBody;
import com.download.StartListener;
import com.download.core.AppExecutors;
import com.download.internal.NetworkConfig;
import com.download.internal.RequestManager;
import com.download.utils.RequestIdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

public class NetworkRequest {

    /**
     * Set by whoever runs the request; cancel interrupts it through cancel(true) when one is
     * present.
     */
    private Future future;
    private String url;
    private String method;
    private String contentType;
    private RequestBody body;
    private HashMap<String, List<String>> headers;

    private int retryCount;
    private Priority priority;
    private int requestId;
    private Object tag;
    private long readTimeout;
    private long connectTimeout;
    private int cacheMaxAge;
    private int cacheMaxStale;
    private String userAgent;

    /**
     * Starts as null; this class assigns only COMPLETED and CANCELLED, and CANCELLED suppresses
     * every later notification except the cancel listener.
     */
    private DownloadStatus state;
    private DownloadCallback callback;
    private StartListener startListener;
    private FinishListener finishListener;
    private CancelListener cancelListener;

    /**
     * A zero cache age or stale value in the builder counts as unset and is replaced by the
     * NetworkConfig default, so zero cannot be requested here; for example, builder cacheMaxStale
     * 0 takes the config value, while 60 stays 60. Timeouts, retry count and body are not copied
     * and stay zero or null until their setters run.
     */
    NetworkRequest(RequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.contentType = builder.contentType;
        this.headers = builder.headers;
        this.priority = builder.priority;
        this.tag = builder.tag;
        this.cacheMaxAge = builder.cacheMaxAge != 0 ? builder.cacheMaxAge : defaultCacheMaxAge();
        this.cacheMaxStale = builder.cacheMaxStale != 0 ? builder.cacheMaxStale : defaultCacheMaxStale();
        this.userAgent = builder.userAgent;
    }

    public Priority getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /**
     * Returns the same map the builder held, so changes made through it affect this request
     * directly.
     */
    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getCacheMaxAge() {
        return cacheMaxAge;
    }

    public int getCacheMaxStale() {
        return cacheMaxStale;
    }

    public String getUserAgent() {
        // Falls back to the configured default when none was set.
        if (userAgent == null) {
            // The fallback is stored in the field, so the config value read on the first call is
            // reused even if the config changes later.
            userAgent = NetworkConfig.getInstance().getUserAgent();
        }
        return userAgent;
    }

    public int getRequestId() {
        return requestId;
    }

    public DownloadStatus getState() {
        return state;
    }

    public void setState(DownloadStatus state) {
        this.state = state;
    }

    public RequestBody getBody() {
        return body;
    }

    public NetworkRequest setBody(RequestBody body) {
        this.body = body;
        return this;
    }

    public NetworkRequest setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * The id is generated before addRequest so RequestManager sees it already set, and the
     * returned id is the one cancel later releases; calling enqueue again replaces the callback
     * and runs the generator again.
     */
    public int enqueue(DownloadCallback callback) {
        this.callback = callback;
        requestId = RequestIdGenerator.generateId(url, method, contentType);
        RequestManager.getInstance().addRequest(this);
        return requestId;
    }

    /**
     * The CANCELLED check runs on the caller's thread, but the callback runs later on the callback
     * executor; state is left unchanged here, unlike complete, and cleanup afterwards nulls the
     * callback and unregisters the request.
     */
    public void deliverResponse(final DownloadException e) {
        if (state != DownloadStatus.CANCELLED) {
            AppExecutors.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(e);
                    }
                    cleanup();
                }
            });
        }
    }

    public void complete() {
        if (state != DownloadStatus.CANCELLED) {
            // COMPLETED is set on the caller's thread before posting, so the state is already
            // final when the callback runs.
            setState(DownloadStatus.COMPLETED);
            AppExecutors.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    cleanup();
                }
            });
        }
    }

    /**
     * No cleanup follows, so the request stays registered and its listeners stay attached.
     */
    public void notifyStart() {
        if (state != DownloadStatus.CANCELLED) {
            AppExecutors.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStart();
                    }
                }
            });
        }
    }

    public void notifyFinish() {
        if (state != DownloadStatus.CANCELLED) {
            AppExecutors.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
                @Override
                public void run() {
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Has no state check because cancel has just set CANCELLED; it is the only notification that
     * still runs after cancellation.
     */
    private void notifyCancel() {
        AppExecutors.getInstance().getExecutorSupplier().forCallbacks().execute(new Runnable() {
            @Override
            public void run() {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                cleanup();
            }
        });
    }

    /**
     * State is set first so any later complete or error notification is skipped; the id is
     * released under a key built from method and content type only, without the url used when it
     * was generated.
     */
    public void cancel() {
        state = DownloadStatus.CANCELLED;
        if (future != null) {
            future.cancel(true);
        }
        notifyCancel();
        RequestIdGenerator.release(RequestIdGenerator.buildKey(method, contentType), requestId);
    }

    /**
     * Shared by the error, complete and cancel paths, and runs on the callback executor after the
     * listener call.
     */
    private void cleanup() {
        clearListeners();
        RequestManager.getInstance().removeRequest(this);
    }

    private void clearListeners() {
        // The body is dropped as well, so getBody returns null once a terminal notification has
        // run.
        body = null;
        callback = null;
        startListener = null;
        finishListener = null;
        cancelListener = null;
    }

    private int defaultCacheMaxAge() {
        return NetworkConfig.getInstance().getCacheMaxAge();
    }

    private int defaultCacheMaxStale() {
        return NetworkConfig.getInstance().getCacheMaxStale();
    }
}
