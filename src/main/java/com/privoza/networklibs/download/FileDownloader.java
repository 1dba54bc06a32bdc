/*
 * Downloads a URL synchronously with OkHttp and reports the outcome through DownloadListener. An
 * interceptor wraps each response body in ProgressResponseBody. That body reports the running byte
 * total, the content length and a done flag as the body is read. onSuccess receives the body
 * unread, so progress callbacks fire only while the listener consumes it. execute() blocks the
 * calling thread.
 */
package com.privoza.networklibs.download;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public final class FileDownloader {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void download(String url, final DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The original response is rebuilt around the progress body so every read
                        // through it is counted.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                }).build();

        try {
            Response response = client.newCall(request).execute();
            // isSuccessful means a status code from 200 to 299.
            if (response.isSuccessful())
                listener.onSuccess(response.body());
            else
                listener.onError(response.code(), response.message());
        } catch (Exception ex) {
            listener.onError(-1, "Download Error: " + ex.getMessage());
        }
    }

    /**
     * Custom Body Progress to taking care of download progress
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final DownloadListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, DownloadListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override public long contentLength() {
            return responseBody.contentLength();
        }

        @Override public BufferedSource source() {
            // Wrapped lazily and only once, so repeated source() calls share one buffer and one
            // byte counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body; a -1 end-of-stream result adds nothing.
                long totalBytesRead = 0L;

                @Override public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // For a 100-byte body read as 60, 40 and then -1, the calls are (60, 100,
                    // false), (100, 100, false) and (100, 100, true); contentLength is -1 when the
                    // size is unknown.
                    listener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Listener to get a task result.
     */
    public interface DownloadListener {
        void onSuccess(ResponseBody data);

        /**
         * total is the cumulative byte count, and done is true only on the read that reached the
         * end of the stream.
         */
        void onProgress(long total, long contentLength, boolean done);

        /**
         * code is the HTTP status, or -1 when the call threw an exception.
         */
        void onError(int code, String message);
    }
}
