// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here).
package com.downloader.request;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download of url into dirPath/fileName. Bytes go to fileName + ".temp", which is renamed to
 * fileName once complete. Pause stops the transfer and keeps the temp file; resume asks the
 * server for the rest (a Range request) and starts over if the server sends the whole file.
 * Cancel stops the transfer and deletes the temp file. Every callback runs on the main thread.
 *
 * Each run carries the generation it was started with; pause, cancel and failure move the
 * generation on, so a run that was stopped writes nothing more and reports nothing.
 */
public class DownloadRequest {

    private static final int BUFFER_SIZE = 8192;
    private static final long PROGRESS_INTERVAL_MS = 50;

    private final String url;
    private final String dirPath;
    private final String fileName;

    private int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private int generation;
    private Call call;

    private OnProgressListener onProgressListener;
    private OnCancelListener onCancelListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public int start(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        // Each start takes a new sequential id here, while PRDownloader derives the id from url,
        // dirPath and fileName, so the same download there keeps one id across starts.
        downloadId = DownloadRequestQueue.add(this);
        synchronized (this) {
            status = Status.QUEUED;
            submit(generation);
        }
        return downloadId;
    }

    Status getStatus() {
        return status;
    }

    /**
     * Pausing tells no listener here, while PRDownloader reports the pause to an OnPauseListener
     * set on the request.
     */
    synchronized void pause() {
        if (status == Status.QUEUED || status == Status.RUNNING) {
            status = Status.PAUSED;
            stopRun();
        }
    }

    /**
     * Resuming tells no listener here, and neither does the first start, while PRDownloader calls
     * an OnStartOrResumeListener at both points.
     */
    synchronized void resume() {
        if (status == Status.PAUSED) {
            status = Status.QUEUED;
            submit(generation);
        }
    }

    synchronized void cancel() {
        if (status == Status.QUEUED || status == Status.RUNNING || status == Status.PAUSED) {
            status = Status.CANCELLED;
            stopRun();
            tempFile().delete();
            DownloadRequestQueue.postToMain(() -> {
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
                clearListeners();
            });
        }
    }

    private void submit(final int runGeneration) {
        DownloadRequestQueue.EXECUTOR.execute(() -> run(runGeneration));
    }

    /** Called with the lock held: the running call ends and its run becomes stale. */
    private void stopRun() {
        generation++;
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private synchronized boolean isCurrent(int runGeneration) {
        return runGeneration == generation;
    }

    private File tempFile() {
        return new File(dirPath, fileName + ".temp");
    }

    private void run(int runGeneration) {
        File temp = tempFile();
        long existing;
        Call runCall;
        synchronized (this) {
            if (runGeneration != generation) {
                return;
            }
            status = Status.RUNNING;
            new File(dirPath).mkdirs();
            existing = temp.exists() ? temp.length() : 0;
            HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
            if (httpUrl == null) {
                fail(runGeneration, "Bad url: " + url);
                return;
            }
            Request.Builder builder = new Request.Builder().url(httpUrl);
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            runCall = DownloadRequestQueue.CLIENT.newCall(builder.build());
            call = runCall;
        }

        OutputStream out = null;
        try (Response response = runCall.execute()) {
            if (!response.isSuccessful()) {
                fail(runGeneration, "HTTP " + response.code() + " " + response.message());
                return;
            }
            ResponseBody body = response.body();
            boolean append = existing > 0 && response.code() == 206;
            long currentBytes = append ? existing : 0;
            long length = body.contentLength();
            long totalBytes = length < 0 ? -1 : currentBytes + length;

            synchronized (this) {
                if (runGeneration != generation) {
                    return;
                }
                out = new FileOutputStream(temp, append);
            }
            InputStream in = body.byteStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastProgress = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                synchronized (this) {
                    if (runGeneration != generation) {
                        return;
                    }
                    out.write(buffer, 0, count);
                }
                currentBytes += count;
                long now = System.currentTimeMillis();
                if (now - lastProgress >= PROGRESS_INTERVAL_MS || currentBytes == totalBytes) {
                    lastProgress = now;
                    postProgress(runGeneration, currentBytes, totalBytes);
                }
            }
            out.close();
            out = null;
            if (currentBytes > 0 && currentBytes != totalBytes) {
                // The size was unknown, or the last chunk came between two progress reports.
                postProgress(runGeneration, currentBytes, currentBytes);
            }
            finish(runGeneration, temp);
        } catch (IOException e) {
            fail(runGeneration, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void postProgress(final int runGeneration, long currentBytes, long totalBytes) {
        final Progress progress = new Progress(currentBytes, totalBytes);
        DownloadRequestQueue.postToMain(() -> {
            if (isCurrent(runGeneration) && onProgressListener != null) {
                onProgressListener.onProgress(progress);
            }
        });
    }

    private synchronized void finish(int runGeneration, File temp) {
        if (runGeneration != generation) {
            return;
        }
        File target = new File(dirPath, fileName);
        target.delete();
        if (!temp.renameTo(target)) {
            fail(runGeneration, "Cannot rename " + temp + " to " + target);
            return;
        }
        status = Status.COMPLETED;
        call = null;
        DownloadRequestQueue.postToMain(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onDownloadComplete();
            }
            clearListeners();
        });
    }

    /** A failed download is forgotten: its temp file is deleted and its id answers UNKNOWN. */
    private synchronized void fail(int runGeneration, String message) {
        if (runGeneration != generation) {
            return;
        }
        generation++;
        status = Status.UNKNOWN;
        call = null;
        tempFile().delete();
        DownloadRequestQueue.remove(downloadId);
        final Error error = new Error(message);
        DownloadRequestQueue.postToMain(() -> {
            if (onDownloadListener != null) {
                onDownloadListener.onError(error);
            }
            clearListeners();
        });
    }

    private void clearListeners() {
        onProgressListener = null;
        onCancelListener = null;
        onDownloadListener = null;
    }
}
