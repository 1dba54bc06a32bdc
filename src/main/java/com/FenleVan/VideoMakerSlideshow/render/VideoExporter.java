package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.FenleVan.VideoMakerSlideshow.callback.FfmpegLogListener;
import com.FenleVan.VideoMakerSlideshow.callback.MessageListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;

import java.io.File;
import java.util.Locale;

import lansatix.util.Logger;

/**
 * Encodes every slideshow frame into a video-only MP4 with VideoEncoder, then adds the chosen music
 * with ffmpeg and hands the final path to the listener.
 */
class VideoExporter {
    private static final String TAG = "VideoExporter";

    private Context context;
    private File audioFile;
    private MessageListener listener;
    private VideoEncoder encoder;
    /**
     * Volatile because cancel runs on another thread while makeVideo loops on the thread started
     * by makeVideoAsync.
     */
    private volatile boolean cancelled;
    /**
     * True from starting ffmpeg until its result; cancel kills ffmpeg only then.
     */
    private boolean mixing;

    VideoExporter(Context context, File audioFile, MessageListener listener) {
        this.context = context;
        this.audioFile = audioFile;
        this.listener = listener;
    }

    /**
     * Sets the music file. Null makes makeVideo use the default music path.
     */
    void setOutputFile(File audioFile) {
        this.audioFile = audioFile;
    }

    /**
     * Readies the exporter for the next run after a cancel. The flags come again with makeVideo.
     */
    void prepare(boolean audioTrimmed, boolean audioFitsVideo) {
        cancelled = false;
    }

    /**
     * Posts Message.arg1 = percent of frames drawn to progressHandler. The last frame drawn is
     * getTotalFrames() - 1.
     */
    void makeVideo(Handler progressHandler, boolean audioTrimmed, boolean audioFitsVideo, boolean hasAudio) {
        SlideshowRenderer renderer = SlideshowRenderer.getInstance();
        new File(StoragePaths.tempDir).mkdirs();
        // Same name every run, so each export overwrites the previous temporary video.
        File videoFile = new File(StoragePaths.tempDir, "slideshow.mp4");
        encoder = new VideoEncoder();
        encoder.prepare(videoFile);
        if (!encoder.hasInputSurface()) {
            // Frames reach the codec only through its input surface; without one (off a device)
            // the export ends here, traced by the encoder.
            encoder.cancel();
            encoder.finish();
            return;
        }
        int total = renderer.getTotalFrames();
        int lastPercent = -1;
        for (int frame = 0; frame < total && !cancelled; frame++) {
            encoder.drawFrame(frame);
            // For example, with 250 frames, frame 0 posts 0 and frame 249 posts 99, so 100 is
            // never posted. With total 0 the loop never runs, so nothing divides by zero.
            int percent = frame * 100 / total;
            // One message per percent step, at most 100 per run.
            if (percent != lastPercent) {
                lastPercent = percent;
                Message message = new Message();
                message.arg1 = percent;
                progressHandler.sendMessage(message);
            }
        }
        // finish runs after a cancel too, so the encoder is finished either way.
        encoder.finish();
        // A cancelled run reports nothing, and the temporary video stays on disk.
        if (cancelled) return;

        String outputPath = StoragePaths.baseDir + File.separator + "Video_" + FrameTimeUtils.formatTimestamp(System.currentTimeMillis()) + ".mp4";
        if (hasAudio) {
            // Its first and second values go to addMusic as the start and end seconds.
            int[] range = renderer.getOutputSize();
            String audioPath = audioFile == null ? SlideshowRenderer.getDefaultMusicPath() : audioFile.getPath();
            addMusic(videoFile.getPath(), audioPath, range[0], range[1], audioTrimmed, audioFitsVideo, outputPath);
        } else {
            videoFile.renameTo(new File(outputPath));
            listener.onMessage(outputPath);
        }
    }

    void makeVideoAsync(Handler progressHandler, boolean audioTrimmed, boolean audioFitsVideo, boolean hasAudio) {
        // Each call starts a new thread. Without audio, the listener is called on that thread.
        new Thread(() -> makeVideo(progressHandler, audioTrimmed, audioFitsVideo, hasAudio)).start();
    }

    /**
     * Muxes the audio range [start, end) seconds at SlideshowRenderer.defaultScale volume under
     * the video, copying the video stream. A trimmed range is cut with -ss/-t; music longer than
     * the video is cut at the video's end, shorter music leaves the rest silent. If ffmpeg fails,
     * the video is delivered without music.
     */
    void addMusic(String videoPath, String audioPath, int start, int end, boolean audioTrimmed,
                  boolean audioFitsVideo, final String outputPath) {
        // For example, start 5 and end 20 give "-ss 5 -t 15 ". This is placed before the audio -i
        // so the cut applies to the music input.
        String range = audioTrimmed ? String.format(Locale.US, "-ss %d -t %d ", start, end - start) : "";
        // Locale.US keeps a dot in the volume, so 0.5 becomes "volume=0.50" in any locale.
        String cmd = String.format(Locale.US, "-y -i \"%s\" %s-i \"%s\" -map 0:v:0 -map 1:a:0 -c:v copy -c:a aac -af volume=%.2f %s\"%s\"",
                videoPath, range, audioPath, SlideshowRenderer.defaultScale, audioFitsVideo ? "" : "-shortest ", outputPath);
        // Set before execute so a cancel during the mix reaches ffmpeg.
        mixing = true;
        FfmpegRunner.execute(context, cmd, new FfmpegLogListener() {
            @Override
            public void onSuccess(String message) {
                mixing = false;
                // The temporary video is deleted only on success; on failure it is moved to
                // outputPath instead.
                new File(videoPath).delete();
                listener.onMessage(outputPath);
            }

            @Override
            public void onFailure(String message) {
                mixing = false;
                Logger.error(TAG, "adding music failed: " + message);
                new File(videoPath).renameTo(new File(outputPath));
                listener.onMessage(outputPath);
            }
        });
    }

    /**
     * Stops the frame loop, or the ffmpeg step while it runs; nothing is reported afterwards.
     */
    void cancel() {
        cancelled = true;
        if (encoder != null) encoder.cancel();
        if (mixing) FfmpegRunner.cancel(context);
        // Cleared so a later cancel does not kill an ffmpeg command started elsewhere.
        mixing = false;
    }

    void release() {
        cancel();
    }
}
