/*
 * Runs the app's ffmpeg jobs with the ffmpeg and ffprobe found on the machine's path:
 * VideoTrimmer, AudioExtractor, FfmpegRunner, RenderTask.cancel and VideoExporter. Input clips are
 * generated with ffmpeg's lavfi test sources inside a TemporaryFolder. Results are checked with
 * ffprobe, for durations within a tolerance, codec names and stream types. The jobs report
 * asynchronously, so each test blocks in start.Host.waitFor until its callback has fired.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.Host.waitFor;

import android.content.Context;
import android.os.Looper;

import com.FenleVan.VideoMakerSlideshow.callback.FfmpegLogListener;
import com.FenleVan.VideoMakerSlideshow.callback.ProcessListener;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ffmpeg jobs run the machine's ffmpeg through the FFmpeg wrapper replacement. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The application context is passed to every job and to FFmpeg.getInstance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    static String ffmpeg(String... args) throws Exception {
        // "-v error" keeps only errors in the output. "-y" is needed because folder.newFile
        // already creates the target, and ffmpeg would otherwise stop to ask before overwriting.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout puts ffmpeg's error text in out. Reading it fully before
        // waitFor keeps a full pipe from stalling the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The output is the assertion message, so a failed command shows ffmpeg's own error.
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /** A test-pattern clip with a tone, a key frame every second. */
    static File makeClip(File file, int seconds, String size) throws Exception {
        // At 30 fps, "-g 30" puts a key frame every second, so whole-second trims land on key
        // frames. "-shortest" ends the file with the shorter of the video and tone.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=30",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-g", "30", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    static String probe(File file, String entries) throws Exception {
        // "nw=1:nk=1" prints bare values one per line, so a duration parses as a double and the
        // stream types read as "video\naudio".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** Records what VideoTrimmer and AudioExtractor report. */
    static class Recorder implements ProcessListener {
        /**
         * The output stays null until onOutput is called, which is what the tests wait on.
         */
        String output;
        boolean error;

        @Override public void onError() { error = true; }
        @Override public void onMessage(String message) {}
        @Override public void onOutput(String output) { this.output = output; }
        @Override public void onProgress(int progress) {}
        @Override public void onStarted(String status) {}
    }

    @Test
    public void trimmingKeepsTheRequestedSeconds() throws Exception {
        File clip = makeClip(folder.newFile("clip.mp4"), 6, "160x120");
        File out = new File(folder.getRoot(), "trimmed.mp4");
        VideoTrimmer trimmer = new VideoTrimmer();
        Recorder recorder = new Recorder();
        trimmer.setListener(recorder);

        // Trimming from second 2 to second 5 should leave 3 seconds, checked within 0.3 s.
        trimmer.trimVideo(context, clip.getPath(), out.getPath(), 2, 5);
        waitFor(() -> recorder.output != null);

        assertEquals("Finish", recorder.output);
        assertEquals(3.0, duration(out), 0.3);
    }

    @Test
    public void mp3ExtractionWritesAnAudioFile() throws Exception {
        File clip = makeClip(folder.newFile("clip.mp4"), 4, "160x120");
        File out = new File(folder.getRoot(), "sound.mp3");
        AudioExtractor extractor = new AudioExtractor();
        Recorder recorder = new Recorder();
        // The listener field is assigned directly.
        extractor.listener = recorder;

        // Extracting from second 1 to second 3 should give 2 seconds, and the reported output is
        // the target path.
        extractor.extractAudio(context, clip.getPath(), out.getPath(), 1, 3);
        waitFor(() -> recorder.output != null);

        assertEquals(out.getPath(), recorder.output);
        assertEquals("mp3", probe(out, "stream=codec_name"));
        assertEquals(2.0, duration(out), 0.3);
    }

    /** Handler events in order: s start, p progress, + success, - failure, f finish. */
    static class Events extends FfmpegLogListener {
        final StringBuilder events = new StringBuilder();
        String failure;

        @Override public void onStart() { events.append('s'); }
        /**
         * Only the first progress message is recorded, so the result does not depend on how many
         * progress lines ffmpeg prints.
         */
        @Override public void onProgress(String message) { if (events.indexOf("p") < 0) events.append('p'); }
        @Override public void onSuccess(String message) { events.append('+'); }
        @Override public void onFailure(String message) { failure = message; events.append('-'); }
        @Override public void onFinish() { events.append('f'); }
    }

    @Test
    public void failingCommandReachesTheFailureCallback() throws Exception {
        Events events = new Events();

        // The input name contains a space, so both paths are quoted in the command string. The
        // failure text must name the missing file.
        FfmpegRunner.execute(context, "-i \"" + folder.getRoot() + "/no such.mp4\" \"" + folder.getRoot() + "/out.mp4\"", events);
        waitFor(() -> events.events.indexOf("f") >= 0);

        // The expected order is start, progress, failure, then finish, with no success.
        assertEquals("sp-f", events.events.toString());
        assertTrue(events.failure, events.failure.contains("no such.mp4"));
    }

    @Test
    public void cancelStopsTheRunningFfmpeg() throws Exception {
        Events events = new Events();
        FfmpegRunner.execute(context, "-re -f lavfi -i sine -t 60 -f null -", events);
        // The test waits until a child ffmpeg process is actually alive before cancelling. "-re"
        // makes the 60-second input play in real time, so it cannot finish first.
        waitFor(() -> ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive));

        RenderTask.cancel(context);

        // Once no child process is alive, the wrapper must also report that no command is running.
        waitFor(() -> ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        assertFalse(FFmpeg.getInstance(context).isFFmpegCommandRunning());
        shadowOf(Looper.getMainLooper()).idle();
        // After the pending main-thread work has run, finish must still be missing: a cancelled
        // job never reaches onFinish.
        assertEquals(-1, events.events.indexOf("f"));
    }

    @Test
    public void musicIsAddedToAVideo() throws Exception {
        File video = folder.newFile("video.mp4");
        // The video has no audio stream, and the music is 10 s long against 3 s of video.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=30", "-c:v", "mpeg4", video.getPath());
        File music = folder.newFile("music.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=10", music.getPath());
        File out = new File(folder.getRoot(), "final.mp4");
        String[] delivered = new String[1];
        // The exporter reports through the given callback, and the array lets the lambda store the
        // message for waitFor.
        VideoExporter exporter = new VideoExporter(context, music, message -> delivered[0] = message);

        // The result must hold a video and an audio stream and keep the video's 3 seconds. The
        // input video file must be gone afterwards.
        exporter.addMusic(video.getPath(), music.getPath(), 2, 8, true, false, out.getPath());
        waitFor(() -> delivered[0] != null);

        assertEquals(out.getPath(), delivered[0]);
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals(3.0, duration(out), 0.2);
        assertFalse(video.exists());
    }
}
