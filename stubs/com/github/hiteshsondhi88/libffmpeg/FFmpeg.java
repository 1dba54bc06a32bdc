// Working replacement for the FFmpeg Android wrapper (com.github.hiteshsondhi88.libffmpeg; the served
// package ships only Android binaries): runs the machine's ffmpeg (found on PATH) with the given
// arguments on a background thread, and reports to the handler on the main looper: onStart, each
// output line as onProgress, onSuccess or onFailure (by exit code) with the whole output, then
// onFinish. A killed run reports nothing more, as the wrapper's cancelled task does.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private Process process;
    private Object job; // the running command; null when none runs or it was killed

    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static String binary() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.canExecute()) {
                return file.getPath();
            }
        }
        return null;
    }

    /**
     * Copies and loads no binary, unlike the wrapper: it only checks PATH, throwing
     * FFmpegNotSupportedException here where the wrapper throws it for an unsupported CPU, then
     * posts start, success and finish.
     */
    public void loadBinary(final FFmpegLoadBinaryResponseHandler responseHandler) throws FFmpegNotSupportedException {
        if (binary() == null) {
            throw new FFmpegNotSupportedException("ffmpeg not found on PATH");
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            responseHandler.onStart();
            responseHandler.onSuccess();
            responseHandler.onFinish();
        });
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler responseHandler)
            throws FFmpegCommandAlreadyRunningException {
        if (job != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        List<String> command = new ArrayList<>();
        command.add(binary());
        command.addAll(Arrays.asList(cmd));
        Handler handler = new Handler(Looper.getMainLooper());
        final Object thisJob = new Object();
        job = thisJob;
        handler.post(responseHandler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exit = -1;
            Process started = null;
            try {
                started = new ProcessBuilder(command).redirectErrorStream(true).start();
                synchronized (this) {
                    if (job != thisJob) {
                        started.destroy();
                        return;
                    }
                    process = started;
                }
                started.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(started.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    final String progress = line;
                    output.append(line).append('\n');
                    handler.post(() -> responseHandler.onProgress(progress));
                }
                exit = started.waitFor();
            } catch (Exception e) {
                output.append(e.getMessage());
            }
            synchronized (this) {
                if (job != thisJob) {
                    return; // killed
                }
                process = null;
                job = null;
            }
            final boolean success = exit == 0;
            final String result = output.toString();
            handler.post(() -> {
                if (success) {
                    responseHandler.onSuccess(result);
                } else {
                    responseHandler.onFailure(result);
                }
                responseHandler.onFinish();
            });
        }).start();
    }

    public synchronized boolean isFFmpegCommandRunning() {
        return job != null;
    }

    /**
     * Returns true even when no command was running, unlike the wrapper, which returns false when
     * it has no task to cancel.
     */
    public synchronized boolean killRunningProcesses() {
        if (process != null) {
            process.destroy();
        }
        process = null;
        job = null;
        return true;
    }
}
