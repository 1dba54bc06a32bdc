/*
 * Runs each enqueued NetworkRequest as a FutureTask on the shared network pool and tracks it by
 * id. The runner marks the request RUNNING and notifies start. It then builds and executes an
 * OkHttp call, retrying on I/O errors, and reads the body to the end. Finally it notifies finish
 * and either completes the request or delivers an error. Once the request's state reads CANCELLED,
 * the runner stops without further callbacks.
 */
package com.download.internal;

import com.download.DownloadException;
import com.download.DownloadStatus;
import com.download.core.AppExecutors;
import com.download.request.NetworkRequest;
import com.download.utils.RequestIdGenerator;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Keeps the enqueued requests and runs each one on the network executor: the call is made with the
 * request's method, headers, user agent, body and cache values, its response is read to the end,
 * and the request then completes or delivers the error. A cancelled request's call is cancelled
 * too, and it reports nothing more.
 */
public class RequestManager {

    /**
     * Chunk size for draining; cancellation is checked after each chunk, so a cancel is seen
     * within one read.
     */
    private static final int BUFFER_SIZE = 8192;

    private static RequestManager instance;

    /**
     * Keyed by request id; concurrent because cancels may come from any thread.
     */
    private final Map<Integer, NetworkRequest> requests = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * The request must already carry its id. setFuture comes before execute, so the task can be
     * cancelled from the moment it is queued.
     */
    public void addRequest(NetworkRequest request) {
        requests.put(request.getRequestId(), request);
        request.setState(DownloadStatus.QUEUED);
        RequestTask task = new RequestTask(request);
        request.setFuture(task);
        AppExecutors.getInstance().getExecutorSupplier().forNetworkTasks().execute(task);
    }

    /**
     * Returns the id to RequestIdGenerator under the key buildKey makes from the request's method
     * and content type, so that id can be handed out again.
     */
    public void removeRequest(NetworkRequest request) {
        requests.remove(request.getRequestId());
        RequestIdGenerator.release(RequestIdGenerator.buildKey(request.getMethod(), request.getContentType()),
                request.getRequestId());
    }

    /**
     * The request's Future: cancelling it also cancels the running call, so a blocked connect or
     * read ends at once.
     */
    private class RequestTask extends FutureTask<Void> {

        private final CallRunner runner;

        RequestTask(NetworkRequest request) {
            this(new CallRunner(request));
        }

        private RequestTask(CallRunner runner) {
            super(runner, null);
            this.runner = runner;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // removeRequest runs even when the task has already finished; the returned value is
            // FutureTask's own, which is false in that case.
            runner.cancelCall();
            removeRequest(runner.request);
            return super.cancel(mayInterruptIfRunning);
        }
    }

    private class CallRunner implements Runnable {

        private final NetworkRequest request;
        private Call call;

        CallRunner(NetworkRequest request) {
            this.request = request;
        }

        /**
         * Shares the runner's lock with newCall, so a cancel never sees a half-set call.
         */
        synchronized void cancelCall() {
            if (call != null) {
                call.cancel();
            }
        }

        /**
         * A fresh call is made for each attempt, since an OkHttp Call executes only once. If the
         * request is already CANCELLED, the call is cancelled before execute, which then throws an
         * IOException.
         */
        private synchronized Call newCall(Request httpRequest) {
            call = clientFor(request).newCall(httpRequest);
            if (isCancelled()) {
                call.cancel();
            }
            return call;
        }

        private boolean isCancelled() {
            return request.getState() == DownloadStatus.CANCELLED;
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            request.setState(DownloadStatus.RUNNING);
            request.notifyStart();

            DownloadException error = null;
            // I/O failures allow getRetryCount()+1 attempts: with a retry count of 2, attempts 0,
            // 1 and 2 run, and the loop breaks after attempt 2 fails. Any response ends the loop;
            // a non-2xx status becomes an error without a retry.
            for (int attempt = 0; ; attempt++) {
                try {
                    Response response = newCall(buildRequest(request)).execute();
                    try {
                        drain(response);
                        if (!response.isSuccessful()) {
                            error = new DownloadException("HTTP " + response.code() + " " + response.message(), null);
                        }
                    } finally {
                        response.close();
                    }
                    break;
                } catch (IOException e) {
                    // A cancelled call surfaces as an IOException here, and it ends the run
                    // silently.
                    if (isCancelled()) {
                        return;
                    }
                    error = new DownloadException(e.getMessage(), e);
                    if (attempt >= request.getRetryCount()) {
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    // A bad url, method or body: retrying cannot help.
                    error = new DownloadException(e.getMessage(), e);
                    break;
                }
            }
            if (isCancelled()) {
                return;
            }
            // notifyFinish comes before the outcome callback on both the success and the error
            // path.
            request.notifyFinish();
            if (error != null) {
                request.deliverResponse(error);
            } else {
                request.complete();
            }
        }

        /**
         * Reads and discards the body chunk by chunk, clearing the scratch buffer each time so
         * memory stays bounded whatever the body size.
         */
        private void drain(Response response) throws IOException {
            if (response.body() == null) {
                return;
            }
            BufferedSource source = response.body().source();
            Buffer sink = new Buffer();
            while (source.read(sink, BUFFER_SIZE) != -1) {
                sink.clear();
                if (isCancelled()) {
                    throw new IOException("Canceled");
                }
            }
        }
    }

    /**
     * Returns the shared client when neither timeout is positive. Otherwise a derived client
     * overrides only the positive values; for example, connect 5000 and read 0 give a 5-second
     * connect timeout and the default read timeout.
     */
    private OkHttpClient clientFor(NetworkRequest request) {
        // A timeout of 0 means "not set" and keeps the client's default.
        if (request.getConnectTimeout() <= 0 && request.getReadTimeout() <= 0) {
            return client;
        }
        OkHttpClient.Builder builder = client.newBuilder();
        if (request.getConnectTimeout() > 0) {
            builder.connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS);
        }
        if (request.getReadTimeout() > 0) {
            builder.readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS);
        }
        return builder.build();
    }

    private static Request buildRequest(NetworkRequest request) {
        // An invalid url makes OkHttp throw IllegalArgumentException, which run reports without
        // retrying.
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        if (request.getHeaders() != null) {
            for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    builder.addHeader(header.getKey(), value);
                }
            }
        }
        // header replaces earlier values, so any User-Agent among the request's own headers is
        // overridden.
        builder.header("User-Agent", request.getUserAgent());

        // Values are in seconds; max-age 60 with stale 0 yields only max-age=60.
        if (request.getCacheMaxAge() > 0 || request.getCacheMaxStale() > 0) {
            CacheControl.Builder cacheControl = new CacheControl.Builder();
            if (request.getCacheMaxAge() > 0) {
                cacheControl.maxAge(request.getCacheMaxAge(), TimeUnit.SECONDS);
            }
            if (request.getCacheMaxStale() > 0) {
                cacheControl.maxStale(request.getCacheMaxStale(), TimeUnit.SECONDS);
            }
            builder.cacheControl(cacheControl.build());
        }

        String method = request.getMethod() != null ? request.getMethod().toUpperCase() : "GET";
        MediaType type = request.getContentType() != null ? MediaType.parse(request.getContentType()) : null;
        RequestBody body = null;
        if (request.getBody() != null) {
            body = RequestBody.create(type, request.getBody().getContent());
        } else if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")) {
            body = RequestBody.create(type, new byte[0]);
        }
        return builder.method(method, body).build();
    }
}
