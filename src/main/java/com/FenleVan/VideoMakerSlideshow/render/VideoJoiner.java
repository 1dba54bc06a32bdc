/*
 * Joins trimmed segments of several videos into one mp4 with ffmpeg and reports each stage to an
 * Android Handler. start stores the inputs and starts a worker thread, which sums the trim lengths
 * and reads each clip's dimensions to choose the most common size. The trims then run one after
 * another, each TrimResponseHandler success starting the next index, and after the last trim
 * concatClips joins the temporary files. All callbacks share the stopped and failed flags, which
 * decide whether later steps and messages go ahead, and the final result is held back until about
 * five seconds after start.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.FenleVan.VideoMakerSlideshow.callback.FfmpegLogListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import lansatix.util.FileUtils;
import lansatix.util.Logger;
import lansatix.util.WorkQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoJoiner {

    // seconds counted since start (up to five); the result is not delivered before five seconds have passed
    private int tickCount;

    /**
     * Clips and trims are paired by index, and each trim holds the start and end seconds of its
     * clip. The CountDownTimer below runs beside the worker thread and only counts ticks for the
     * five-second minimum.
     */
    public void start(Context context, final List<Video> clips, List<int[]> trims, final Handler handler) {
        this.context = context;
        this.clips = clips;
        this.trims = trims;
        this.handler = handler;
        this.stopped = false;

        workerThread = new Thread(() -> {
            prepareClips(context, clips);
        });
        workerThread.start();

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

    private Context context;
    private List<Video> clips;
    private List<int[]> trims;
    private Handler handler;
    private int totalDuration;
    private int[] targetSize;

    /**
     * Runs on the worker thread. Reading every clip's dimensions takes time, so stopped is checked
     * afterwards and trimming does not begin if stop() was called in the meantime.
     */
    private void prepareClips(Context context, final List<Video> clips) {
        for (int i = 0; i < trims.size(); i++) {
            int[] trim = trims.get(i);
            // totalDuration becomes the length of the joined video: trims {0,10} and {5,20} give
            // 10 + 15 = 25 seconds, the base for the join's progress.
            totalDuration += (trim[1] - trim[0]);

            int[] sizes = VideoUtils.getVideoDimensions(context, clips.get(i).getPath());
            // Each size array holds the width at 0 and the height at 1; at 2 it holds the rotation
            // value that trimClip compares with 90 and writes as rotate metadata.
            clipSizes.add(sizes);
        }

        this.targetSize = findMostCommonSize();

        if (stopped) {
            return;
        }
        trimClip(0);
    }

    /**
     * Sends a message to the handler.
     *
     * @param what   state: 0 start, 1 progress, 3 finished, 4 failed
     * @param result progress percent, or total duration when finished
     * @param object status text, or the output path when finished
     */
    private void postProgress(Handler handler, int what, int result, Object object) {
        // After stop(), messages are dropped unless a join failure set failed first, so the
        // failure state 4 still reaches the handler.
        if (stopped && !failed) {
            return;
        }
        Message message = new Message();
        message.arg1 = what;
        message.arg2 = result;
        message.obj = object;

        handler.sendMessage(message);
    }

    private Thread workerThread = null;
    private volatile boolean stopped = false;

    /**
     * Sets stopped so that pending steps end at their next check, interrupts the worker thread if
     * it is still alive, and removes messages already queued on the handler.
     */
    public void stop() {
        stopped = true;
        try {
            if (workerThread != null && workerThread.isAlive()) {
                workerThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Receives the callbacks of one trim command. clipIndex decides which step runs next, and
     * durationMs holds the end - start value that trimClip passes as the base for this step's
     * percentage.
     */
    private class TrimResponseHandler implements FFmpegExecuteResponseHandler {

        private int clipIndex;
        private int durationMs;

        TrimResponseHandler(int clipIndex, int durationMs) {
            this.clipIndex = clipIndex;
            this.durationMs = durationMs;
        }

        @Override
        public void onSuccess(String message) {
            if (stopped) {
                return;
            }
            // Chains the steps. An index below the last starts the next trim and the last index
            // starts concatClips, so the trims run one after another.
            if (clipIndex < clips.size() - 1) {
                trimClip(clipIndex + 1);
                Logger.log(TAG, "ResponseHandler : onSuccess trimVideo : " + "index :  " + clipIndex);
            } else {
                concatClips();
                Logger.log(TAG, "ResponseHandler : onSuccess concatVideo : " + "index :  " + clipIndex);
            }
        }

        @Override
        public void onProgress(String message) {
            if (handler != null) {
                // Progress lines carry time=HH:MM:SS.cc. Searching for "time=0" finds that field
                // when the hours begin with 0, and the 16-character reference string marks where
                // it ends. Characters 5 to 16 then give, for example, "00:00:12.50" = 12.5 s,
                // which is 50% of a 25-second trim.
                int startPositionTime = message.indexOf("time=0");
                if (startPositionTime == -1) {
                    Logger.log(TAG, "ResponseHandler : onProgress : indexOfTime == -1 : " + +0);
                } else {
                    int endPositionTime = startPositionTime + "time=00:00:58.47".length();
                    String time = message.substring(startPositionTime + 5, endPositionTime);
                    float jumpMs = parseTimeSeconds(time);

                    int progress = (int) (1f * jumpMs / durationMs * 100);

                    // Trims are steps 1 to n and the join is step n + 1, so with three clips the
                    // second trim reports "step 2/4:50%".
                    String percent = "step " + (clipIndex + 1) + "/" + (clips.size() + 1) + ":";
                    percent += progress + "%";
                    postProgress(handler, 1, progress, percent);

                    Logger.log(TAG, "ResponseHandler : onProgress : " + progress);
                }
            }
        }

        @Override
        public void onFailure(String message) {
            Logger.log(TAG, "ResponseHandler : onFailure : " + message);

            // A failed trim posts state 4 and starts no further step, because the chain only
            // advances in onSuccess.
            postProgress(handler, 4, 0, "");
        }

        @Override
        public void onStart() {
            if (handler != null) {
                postProgress(handler, 0, 0, "");
                Logger.log(TAG, "---------------------------------");
                Logger.log(TAG, "ResponseHandler : onStart : index : " + clipIndex);
            }
        }

        @Override
        public void onFinish() {
            Logger.log(TAG, "ResponseHandler : onFinish : " + "index :  " + clipIndex);
        }


    }

    /**
     * Output paths of the trims, added in index order by trimClip, then listed for the join and
     * deleted after it.
     */
    private List<String> tempFiles = new ArrayList<>();
    private String outputPath;
    private static final String TAG = "VideoJoiner";

    /**
     * Converts "HH:MM:SS.cc" to seconds: "00:01:30.50" gives 0 * 3600 + 1 * 60 + 30.5 = 90.5.
     */
    private float parseTimeSeconds(String time) {
        String[] arr = time.split(":");
        return Integer.parseInt(arr[0]) * 3600 + Integer.parseInt(arr[1]) * 60 + Float.parseFloat(arr[2]);
    }

    private List<int[]> clipSizes = new ArrayList<>();

    /**
     * Writes the joined video to a timestamped mp4 under StoragePaths.baseDir. failed is reset
     * first so that only a failure in this run decides the final state.
     */
    private void concatClips() {
        failed = false;
        String outPathJoin = StoragePaths.baseDir + File.separator + "Joiner_" + FrameTimeUtils.formatTimestamp(System.currentTimeMillis()) + ".mp4";
        this.outputPath = outPathJoin;
        String listPathTemp = writeConcatList(tempFiles);
        String command;
        // When all sizes are equal, the concat demuxer reads the list file and copies the streams
        // without re-encoding. Otherwise the concat filter decodes every input and encodes one
        // video stream and one audio stream.
        if (allSameSize()) {
            command = "-y -f concat -safe 0 -i \"%s\" -c copy \"%s\"";
            command = String.format(Locale.US, command, listPathTemp, outPathJoin);
        } else {
            command = "";
            // For two files the command becomes "-i A -i B -filter_complex
            // [0:v:0][0:a:0][1:v:0][1:a:0]concat=n=2:v=1:a=1[v][a] -map [v] -map [a] -preset
            // ultrafast OUT", and trim() removes the leading space. Each input needs an audio
            // stream to match its [i:a:0] label.
            for (int i = 0; i < tempFiles.size(); i++) {
                command += " -i " + tempFiles.get(i);
            }
            command += " -filter_complex ";
            for (int i = 0; i < tempFiles.size(); i++) {
                command = command + "[" + i + ":v:0][" + i + ":a:0]";
            }
            command = command + "concat=n=" + tempFiles.size() + ":v=1:a=1[v][a]";
            command += " -map [v] -map [a] -preset ultrafast ";
            command += outPathJoin;
            command = command.trim();
        }

        FfmpegLogListener ffmpegLogListener = new FfmpegLogListener() {
            @Override
            public void onStart() {
                if (handler != null) {
                    postProgress(handler, 0, 0, "");
                }
                Logger.log(TAG, "---------------------------------");
                Logger.log(TAG, "concatVideo : onStart ");
            }

            @Override
            public void onProgress(String message) {
                if (handler != null) {
                    int startPositionTime = message.indexOf("time=0");
                    if (startPositionTime == -1) {
                        Logger.log(TAG, "concatVideo : onProgress : indexOfTime == -1 : " + +0);
                    } else {
                        int endPositionTime = startPositionTime + "time=00:00:58.47".length();
                        String time = message.substring(startPositionTime + 5, endPositionTime);
                        // The join's progress is measured against totalDuration and capped at 100
                        // in case the reported time goes past it.
                        int progress = (int) (1f * parseTimeSeconds(time) / totalDuration * 100);
                        progress = progress > 100 ? 100 : progress;
                        if (handler != null) {
                            postProgress(handler, 1, progress, "step " + (clips.size() + 1) + "/" + (clips.size() + 1) + ": " + progress + "%");

                            Logger.log(TAG, "concatVideo : onProgress : " + progress);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // The temporary trims and the list file are removed whether the join succeeded or
                // failed. A success is then delivered after the five-second minimum: with three
                // ticks counted, finishJoin runs 5000 - 3000 = 2000 ms later.
                for (int i = 0; i < tempFiles.size(); i++) {
                    File temp = new File(tempFiles.get(i));
                    if (temp.isFile() || temp.exists()) {
                        temp.delete();
                    }
                }
                File temp = new File(listPathTemp);
                temp.delete();

                if (handler != null) {

                    if (!failed) {
                        if (tickCount >= 5) {
                            finishJoin();
                        } else {
                            WorkQueue.getInstance().postDelayed(this::finishJoin, 5000 - (tickCount * 1000));
                        }
                    } else {
                        // postProgress lets this state 4 through even though stop() set stopped,
                        // because failed is set.
                        postProgress(handler, 4, 0, "");
                    }
                }
                Logger.log(TAG, "concatVideo : onFinish  : outPathJoin : " + outputPath);
            }

            private void finishJoin() {
                postProgress(handler, 3, totalDuration, outputPath);
            }

            @Override
            public void onSuccess(String message) {
                if (handler != null) {
                    postProgress(handler, 0, 0, "");
                    Logger.log(TAG, "concatVideo : onSuccess : ");
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                Logger.log(TAG, "concatVideo : onFailure: " + message);
                // failed must be set before stop() so that onFinish still reports state 4 instead
                // of a result. The partial output file is deleted.
                failed = true;

                FileUtils.delete(new File(outputPath));

                stop();
            }
        };

        FfmpegRunner.execute(context, command, ffmpegLogListener);
    }

    private boolean failed = false;

    /**
     * Chooses the width and height shared by the most clips. Only a strictly greater count
     * replaces result, so on a tie the size found first is kept, and a single clip's own size is
     * returned. An empty clipSizes makes get(0) throw, so at least one trim is needed.
     */
    private int[] findMostCommonSize() {
        int[] result = clipSizes.get(0);
        int count = 1;
        for (int i = 0; i < clipSizes.size() - 1; i++) {
            int[] size = clipSizes.get(i);
            int c = 0;
            for (int j = 1; j < clipSizes.size(); j++) {
                if ((size[0] == clipSizes.get(j)[0]) && (size[1] == clipSizes.get(j)[1])) {
                    c++;
                }
            }
            if (c > count) {
                result = size;
                count = c;
            }
        }
        return result;
    }

    /**
     * Compares the width and height of each clip with the first clip; the rotation value at index
     * 2 is not compared.
     */
    private boolean allSameSize() {
        for (int i = 0; i < clipSizes.size(); i++) {
            if (clipSizes.get(0)[0] != clipSizes.get(i)[0] || clipSizes.get(0)[1] != clipSizes.get(i)[1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes list.txt in the temporary folder in the concat demuxer format, one "file 'path'" line
     * per entry with no trailing newline. A write error is only printed, and the path is returned
     * anyway.
     */
    private String writeConcatList(List<String> paths) {
        File listVideo = new File(StoragePaths.mvmTempDir + File.separator + "list.txt");
        String listForWrite = "";
        for (int i = 0; i < clips.size(); i++) {
            listForWrite += "file '" + paths.get(i) + "'";
            if (i != paths.size() - 1) {
                listForWrite += "\n";
            }
        }
        try {
            FileOutputStream stream = new FileOutputStream(listVideo);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream);
            outputStreamWriter.write(listForWrite);
            outputStreamWriter.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listVideo.getAbsolutePath();
    }


    /**
     * Cuts one clip to its window into a hidden temporary file named by its index. A clip already
     * at targetSize is copied stream by stream. Any other size is re-encoded, scaled to fit the
     * target box while keeping its aspect ratio, and padded to sit in the centre.
     */
    private void trimClip(int index) {
        int[] trim = trims.get(index);

        int start = trim[0];
        int end = trim[1];
        int duration = (end - start);

        String outPath = StoragePaths.mvmTempDir + File.separator + "." + index + "_temp.mp4";
        tempFiles.add(outPath);

        String scaleCommand = "";
        String otherCommand = "-vcodec copy -acodec copy";

        if (!(clipSizes.get(index)[0] == targetSize[0] && clipSizes.get(index)[1] == targetSize[1])) {

            // For a 1280x720 clip and a 720x1280 box, the factor is min(720/1280, 1280/720) =
            // 0.5625, giving 720x405, which is padded to 720x1280 with a top offset of (1280 -
            // 405) / 2 = 437. The \\, escapes the commas inside min(), and setsar=1:1 makes the
            // pixels square.
            String underStand = "-vf scale=iw*min(%d/iw\\," + "%d/ih):ih*min(%d/iw\\," + "%d/ih),pad=%d:%d:(%d-iw)/2:(%d-ih)/2,setsar=1:1 ";

            String rotateCmd = "-metadata:s:v:0 rotate=%d";

            int rotate = 0;
            int realWidth;
            int realHeight;

            // When the clip's rotation value matches the target's, the target size and rotation
            // are used as they are. Otherwise rotate stays 0 and the box takes its shape from the
            // target: taller than wide when the target's value is 90, wider than tall in any other
            // case.
            if (clipSizes.get(index)[2] == targetSize[2]) {
                realWidth = targetSize[0];
                realHeight = targetSize[1];
                rotate = targetSize[2];
            } else {
                if (targetSize[2] == 90) {
                    realWidth = targetSize[0] < targetSize[1] ? targetSize[0] : targetSize[1];
                    realHeight = targetSize[0] >= targetSize[1] ? targetSize[0] : targetSize[1];
                } else {
                    realWidth = targetSize[0] > targetSize[1] ? targetSize[0] : targetSize[1];
                    realHeight = targetSize[0] <= targetSize[1] ? targetSize[0] : targetSize[1];
                }
            }


            scaleCommand = String.format(Locale.US, underStand, realWidth, realHeight, realWidth, realHeight, realWidth, realHeight, realWidth, realHeight) + String.format(Locale.US, rotateCmd, rotate);

            otherCommand = "-vsync vfr -strict experimental -preset ultrafast -pix_fmt yuv420p";

        }

        // Here -ss and -t come after -i, so they act as output options on the decoded input;
        // +genpts generates missing presentation timestamps for the cut.
        String command = String.format(Locale.US, "-y -i \"%s\" -ss %s -t %s %s %s -fflags +genpts \"%s\"", clips.get(index).getPath(), TimeFormatter.formatHoursMinutesSeconds(start), TimeFormatter.formatHoursMinutesSeconds(duration), scaleCommand, otherCommand, outPath);

        // The trim length goes to the handler as the base for this step's percentage.
        FfmpegRunner.execute(context, command, new TrimResponseHandler(index, duration));
    }
}
