/*
 * Joins two generated clips with VideoJoiner and checks the joined length. The clip helper writes
 * a 160x120 file through FfmpegJobsTest.makeClip and registers its size in the retriever. The test
 * then starts the join with one range per clip. It waits until the handler keeps a result message,
 * and checks that message's codes and the output file's measured duration.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.Video;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoJoinerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns a Video whose duration is given in milliseconds, so clip("a.mp4", 3) yields 3000.
     */
    private Video clip(String name, int seconds) throws Exception {
        File file = FfmpegJobsTest.makeClip(folder.newFile(name), seconds, "160x120");
        // The size probe reads the retriever, which Robolectric answers from registered values.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        return new Video(file.getPath(), name, seconds * 1000);
    }

    @Test
    public void joiningTwoClipsSumsTheirTrimmedLengths() throws Exception {
        new File(StoragePaths.mvmTempDir).mkdirs();
        // A one-element array lets the anonymous handler store a result that the test thread then
        // polls.
        Message[] result = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Only arg1 values 3 and 4 are kept, so other messages don't end the wait.
                // Message.obtain(m) takes a copy because the looper recycles m after handleMessage
                // returns.
                if (m.arg1 == 3 || m.arg1 == 4) result[0] = Message.obtain(m);
            }
        };

        new VideoJoiner().start(RuntimeEnvironment.getApplication(), Arrays.asList(clip("a.mp4", 3), clip("b.mp4", 4)),
                Arrays.asList(new int[]{0, 3}, new int[]{1, 4}), handler);
        start.Host.waitFor(() -> result[0] != null);

        assertEquals(3, result[0].arg1);
        // arg2 carries the summed trimmed length in whole seconds: 3 + 3 = 6.
        assertEquals(6, result[0].arg2);
        // ffmpeg's measured length may drift slightly from the nominal sum, so 0.3 s of slack is
        // allowed.
        assertEquals(6.0, FfmpegJobsTest.duration(new File((String) result[0].obj)), 0.3);
    }
}
