/*
 * Cuts a time window from a video into a new file by stream copy through ffmpeg, and passes start,
 * failure and progress on to an optional ProcessListener. Progress comes from the time= field of
 * the log lines measured against the window length. Completion is reported as the text "Finish"
 * only once about five seconds have passed since the start, counted in tickCount by a one-second
 * CountDownTimer.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.os.CountDownTimer;

import com.FenleVan.VideoMakerSlideshow.callback.FfmpegLogListener;
import com.FenleVan.VideoMakerSlideshow.callback.ProcessListener;

import lansatix.util.WorkQueue;

import java.util.Locale;

public class VideoTrimmer {

    private ProcessListener listener;

    public void setListener(ProcessListener listener) {
        this.listener = listener;
    }

    private int tickCount;

    /**
     * Start and end are whole seconds. -ss and -t follow -i, so they act as output options; -c
     * copy keeps the codecs without re-encoding, and -y overwrites an existing output.
     */
    public void trimVideo(Context context, String inputPath, String outputPath, int start, int end) {
        String cmd = "-y -i \"%s\" -ss %d -t %d -c copy \"%s\"";
        int duration = (end - start);
        cmd = String.format(Locale.US, cmd, inputPath, start, duration, outputPath);

        // Single-element arrays let the anonymous listener write the start and finish times,
        // because captured locals must be effectively final.
        final long[] startMillis = new long[1];
        final long[] endMillis = new long[1];

        FfmpegLogListener log = new FfmpegLogListener() {
            @Override
            public void onStart() {
                super.onStart();

                startMillis[0] = System.currentTimeMillis();
                if (listener != null) {
                    listener.onStarted("Loading");

                    tickCount = 0;
                    new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tickCount++;
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                endMillis[0] = System.currentTimeMillis();

                if (listener != null) {
                    if (tickCount >= 5) {
                        listener.onOutput("Finish");
                    } else {
                        // With four ticks counted, the message is posted 5000 - 4000 = 1000 ms
                        // later, so "Finish" arrives about five seconds after onStart.
                        WorkQueue.getInstance().postDelayed(this::notifyFinish, 5000 - (tickCount * 1000));
                    }
                }
            }

            private void notifyFinish() {
                listener.onOutput("Finish");
            }

            @Override
            public void onProgress(String message) {
                super.onProgress(message);
                int startPositionTime = message.indexOf("time=0");
                if (listener != null) {
                    if (startPositionTime == -1) {
                        listener.onMessage("");
                    } else {
                        // The 16-character reference marks the end of a time=HH:MM:SS.cc field.
                        // "00:00:30.00" on a 60-second cut gives 30 / 60 * 100 = 50.
                        int endPositionTime = startPositionTime + "time=00:00:58.47".length();
                        String time = message.substring(startPositionTime + 5, endPositionTime);
                        float jumpMs = parseTimeSeconds(time);

                        int progress = (int) (1f * jumpMs / duration * 100);
                        listener.onProgress(progress);
                    }
                }
            }

        };

        FfmpegRunner.execute(context, cmd, log);
    }


    private float parseTimeSeconds(String time) {
        String[] arr = time.split(":");
        return Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Float.parseFloat(arr[2]);
    }
}
