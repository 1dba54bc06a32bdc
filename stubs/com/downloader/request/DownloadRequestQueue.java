// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here).
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * The started requests by id, the threads that download them, and the main-thread handler that
 * delivers their callbacks. Ids start at 1 and are never reused, so 0 and -1 (the callers' "none")
 * are always UNKNOWN. Completed and cancelled requests keep answering their final status.
 */
public final class DownloadRequestQueue {

    private static final int DOWNLOAD_THREADS = 3;

    private static final Map<Integer, DownloadRequest> REQUESTS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    static final OkHttpClient CLIENT = new OkHttpClient();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(DOWNLOAD_THREADS, runnable -> {
        Thread thread = new Thread(runnable, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private DownloadRequestQueue() {
    }

    static int add(DownloadRequest request) {
        // Ids count up here; the library derives one from url, folder and file name, so repeats
        // share it.
        int id = NEXT_ID.getAndIncrement();
        REQUESTS.put(id, request);
        return id;
    }

    static void remove(int id) {
        REQUESTS.remove(id);
    }

    static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static void pause(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.pause();
        }
    }

    public static void resume(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.resume();
        }
    }

    public static void cancel(int id) {
        DownloadRequest request = REQUESTS.get(id);
        if (request != null) {
            request.cancel();
        }
    }

    public static Status getStatus(int id) {
        DownloadRequest request = REQUESTS.get(id);
        return request != null ? request.getStatus() : Status.UNKNOWN;
    }
}
