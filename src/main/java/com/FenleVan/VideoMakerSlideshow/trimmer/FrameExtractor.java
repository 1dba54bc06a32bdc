/*
 * Pulls a set number of evenly spaced frames from a video file on a TaskRunner pool thread, scales
 * each and passes them one by one to a SingleCallback. The task is built with an empty name and
 * key and no delay, so TaskRunner submits it at once and never records it in its queue. Callbacks
 * therefore arrive on a worker thread, not the main thread.
 */
package com.FenleVan.VideoMakerSlideshow.trimmer;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.FenleVan.VideoMakerSlideshow.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FrameExtractor {

    /**
     * start and end are in milliseconds; width and size become the scaled bitmap's width and
     * height.
     */
    public void extractFrames(final String videoPath, final int size, final long width, final int count, final long start, final long end, final SingleCallback<Bitmap, Integer> callback) {
        Logger.debug("backgroundShootVideo", videoPath + " - " + size + " - " + width + " - " + count + " - " + start + " - " + end);
        TaskRunner.enqueue(new TaskRunner.Task("", 0, "") {
            @Override
            public void execute() {
                Bitmap bitmap = null;
                MediaMetadataRetriever mediaMetadataRetriever = null;
                FileInputStream fd = null;
                try {
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    fd = new FileInputStream(videoPath);
                    mediaMetadataRetriever.setDataSource(fd.getFD());
                    // Gap between sample times in ms: start 0, end 10000 and count 11 give 1000,
                    // so frames come from 0, 1000 and so on up to 10000. A count of 1 divides by
                    // zero, the RuntimeException branch catches the ArithmeticException, and no
                    // frame is delivered.
                    long intervals = (end - start) / (count - 1);
                    Logger.debug("interval", "interval" + intervals);
                    for (int i = 0; i < count; i++) {
                        long frameTime = start + intervals * i;
                        Logger.debug("frameTime", "frameTime" + frameTime);
                        // The retriever takes microseconds, hence the factor of 1000;
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, which may not sit
                        // exactly at frameTime.
                        bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        try {
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, size, false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // If scaling failed, the unscaled frame (possibly null) is still passed
                        // on; the second argument is the interval, the same for every frame, not
                        // the frame's index.
                        callback.onSingleCallback(bitmap, (int) intervals);
                    }
                    mediaMetadataRetriever.release();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                } finally {
                    if (mediaMetadataRetriever != null) {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
