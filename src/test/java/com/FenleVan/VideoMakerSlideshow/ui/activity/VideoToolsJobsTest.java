/*
 * Drives the video tools end to end from Home's tiles: trim, video to mp3, join and the my-videos
 * gallery. up() registers a MediaProvider under the MediaStore authority and writes two ffmpeg
 * test clips into DCIM/Camera, 6 s and 4 s. It inserts each clip as a media row, and trim and join
 * then read them as the device's videos. trimFromHome walks Home, the video list and the trimmer
 * and returns the intent the trimmer starts. Results are measured with ffprobe. Every screen
 * opened through open() is destroyed in down(), which also stops the server and deletes DCIM.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import static com.FenleVan.VideoMakerSlideshow.ui.activity.Jobs.*;
import static start.Host.nextStarted;
import static start.Host.waitFor;
import static start.Host.waitForItems;
import start.Host.MediaProvider;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.VideoEditorApplication;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.google.android.material.tabs.TabLayout;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import com.privoza.networklibs.NetworkConfig;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.Host;

/**
 * The video tools, from Home's tiles: trim, video to mp3, join, my videos / my mp3s.
 * The device's videos are clips made with ffmpeg and listed in the host's MediaStore; the results
 * are measured with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class VideoToolsJobsTest {
    ContentServer server;
    /**
     * Backs MediaStore queries for the test. Its rows list also numbers the ids addVideo assigns.
     */
    MediaProvider media = new MediaProvider();
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before public void up() throws Exception {
        server = Host.contentServer();
        NetworkConfig.init("http://203.0.113.10/", false); // as the Application does, now reading the property
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app's MediaStore queries now resolve to this provider and see only the rows added
        // here.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        // Every MediaPlayer source reports 4000 ms, whichever clip it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        addVideo(clip(new File(camera, "a.mp4"), 6));
        addVideo(clip(new File(camera, "b.mp4"), 4));
    }

    @After public void down() {
        for (ActivityController<?> c : screens) c.destroy(); // Home's onDestroy frees the ad singletons bound to it
        server.stop();
        System.clearProperty("content.server.url");
        delete(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    }

    /** A test-pattern clip with a tone and a key frame each second, as a camera would leave it. */
    static File clip(File file, int seconds) throws Exception {
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=64x64:rate=10",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest",
                "-c:v", "mpeg4", "-g", "10", "-c:a", "aac", file.getPath());
        // Robolectric's retriever does not read the file, so size and duration are registered by
        // path. A 6-second clip registers "6000".
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");
        return file;
    }

    void addVideo(File file) throws Exception {
        ContentValues row = new ContentValues();
        // Ids follow insertion order: 1 for the first clip added, 2 for the second.
        row.put(MediaStore.Video.Media._ID, media.rows.size() + 1);
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        // The stored duration is ffprobe's measurement rounded to milliseconds, not the nominal
        // seconds.
        row.put(MediaStore.Video.Media.DURATION, (int) Math.round(seconds(file) * 1000));
        // Both rows share one fixed modification time.
        row.put(MediaStore.Video.Media.DATE_MODIFIED, 1700000000);
        media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // A null intent or one aimed at another screen fails here, before any activity is built.
        assertOpens(screen, intent);
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Home as the user finds it a moment after the start (Home ignores taps in its first second). */
    HomeActivity home() {
        HomeActivity home = open(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // One second of looper time puts the test past the window in which Home ignores taps.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** From a Home tile: the first video of the Camera folder, the handles set to start-end, save. */
    Intent trimFromHome(int tile, int start, int end) throws Exception {
        // tile selects the tool (trim or mp3), and both lead through the same list and trimmer.
        HomeActivity home = home();
        tap(home.findViewById(tile));
        ListVideoActivity list = open(ListVideoActivity.class, nextStarted(home));
        tapRow(list.findViewById(R.id.recyclerFolder), 0, 0);
        tapRow(list.findViewById(R.id.recyclerVideo), 0, R.id.root_my_video);
        Intent trim = nextStarted(list);
        // The duration comes from the Video extra and is cut to whole seconds by integer division,
        // so 6000 ms gives 6.
        int duration = ((Video) trim.getParcelableExtra("video")).getDuration() / 1000;
        VideoTrimmerActivity trimmer = open(VideoTrimmerActivity.class, trim);
        View bar = trimmer.findViewById(R.id.trimView);
        // The start thumb moves right from 0 by start seconds. The end thumb moves by end -
        // duration, so end 4 on a 6-second clip drags it 2 seconds left.
        dragHandle(bar, "startThumb", start, duration);
        dragHandle(bar, "endThumb", end - duration, duration);
        tap(trimmer.findViewById(R.id.ln_trimmer_save));
        return nextStarted(trimmer);
    }

    @Test public void trimWritesAnMp4OfTheChosenRangeAndOpensIt() throws Exception {
        // Keeping seconds 1 to 4 should give a 3-second file and a 3000 ms Video.
        Intent saved = trimFromHome(R.id.ll_Trimmer, 1, 4);

        Video out = saved.getParcelableExtra("video");
        assertEquals("VIDEO", saved.getStringExtra("type"));
        // The trimmed file must be written under StoragePaths.baseDir with an .mp4 extension.
        assertTrue(out.getPath().startsWith(StoragePaths.baseDir) && out.getPath().endsWith(".mp4"));
        assertEquals(3.0, seconds(new File(out.getPath())), 0.3);
        assertEquals(3000, out.getDuration());
        SaveActivity save = open(SaveActivity.class, saved);
        assertFalse(save.isFinishing());
        assertTrue(((TextView) save.findViewById(R.id.txt_save_file_path)).getText().toString()
                .endsWith(new File(out.getPath()).getName()));
    }

    @Test public void mp3TileWritesAnMp3OfTheChosenRange() throws Exception {
        // Seconds 1 to 3 give a 2-second mp3, and the intent carries its length as 2000 ms.
        Intent saved = trimFromHome(R.id.ll_Mp3, 1, 3);

        File mp3 = new File(saved.getStringExtra("music"));
        assertEquals("MP3", saved.getStringExtra("type"));
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertEquals(2.0, seconds(mp3), 0.3);
        assertEquals(2000, saved.getIntExtra("duration", 0));
        assertFalse(open(SaveActivity.class, saved).isFinishing());
    }

    @Test public void joinWritesOneMp4AsLongAsBothRanges() throws Exception {
        HomeActivity home = home();
        tap(home.findViewById(R.id.ll_Joiner));
        ListVideoJoinActivity pick = open(ListVideoJoinActivity.class, nextStarted(home));
        tapRow(pick.findViewById(R.id.recyclerFolder), 0, 0);
        RecyclerView videos = pick.findViewById(R.id.recyclerVideo);
        // The selected rows become the clips the join intent carries.
        tapRow(videos, 0, R.id.root_my_video);
        tapRow(videos, 2, R.id.root_my_video); // row 1 is the ad's
        tap(pick.findViewById(R.id.linear_button_start_join));
        Intent join = nextStarted(pick);
        List<Video> clips = join.getParcelableArrayListExtra("videos");
        // Whole seconds from each clip's Video, used as the drag scale for that clip.
        int first = clips.get(0).getDuration() / 1000, second = clips.get(1).getDuration() / 1000;

        VideoJoinActivity joiner = open(VideoJoinActivity.class, join);
        // One trim bar serves whichever clip is selected in the joiner's list.
        View bar = joiner.findViewById(R.id.trimView);
        dragHandle(bar, "startThumb", 1, first);   // first clip: 1 s to its end
        // Selecting row 1 switches the bar to the second clip before its end thumb is dragged.
        tapRow(joiner.findViewById(R.id.recycler), 1, 0);
        dragHandle(bar, "endThumb", -1, second);   // second clip: 0 to 1 s before its end
        tap(joiner.findViewById(R.id.ln_joiner_save));
        Intent saved = nextStarted(joiner);

        Video out = saved.getParcelableExtra("video");
        assertOpens(SaveActivity.class, saved);
        // Each clip loses one second, so the join should last first + second - 2. For 6 and 4
        // seconds that is 8. The tolerance is 0.4 s.
        assertEquals(first + second - 2, seconds(new File(out.getPath())), 0.4);
        assertFalse(open(SaveActivity.class, saved).isFinishing());
    }

    @Test public void myVideosAndMp3sOpenWhatTheAppSavedAndDeleteIt() throws Exception {
        // One trim and one mp3 run first so the gallery has one saved file of each kind.
        File video = new File(((Video) trimFromHome(R.id.ll_Trimmer, 1, 4).getParcelableExtra("video")).getPath());
        File mp3 = new File(trimFromHome(R.id.ll_Mp3, 1, 3).getStringExtra("music"));

        MyVideoActivity mine = myVideos();
        RecyclerView videos = mine.findViewById(R.id.recycler_video_gallery);
        waitForItems(mine, R.id.recycler_video_gallery);
        assertEquals(2, videos.getAdapter().getItemCount()); // the saved video and the ad row (the Camera clips are not the app's)
        tapRow(videos, 0, R.id.root_my_video);
        Intent opened = nextStarted(mine);
        Video listed = opened.getParcelableExtra("video");
        assertEquals(video.getPath(), listed.getPath());
        assertEquals(3000, listed.getDuration(), 300); // as the media store's scanner measured it
        SaveActivity save = open(SaveActivity.class, opened);
        save.surfaceCreated(((SurfaceView) save.findViewById(R.id.videoSurface)).getHolder()); // the device makes the surface
        // Playback only begins once the surface exists, so the test waits for it after creating
        // the surface.
        waitFor(save::isPlaying);

        deleteRow(videos);
        // Confirming the delete removes the file itself and leaves the list empty.
        assertFalse(video.exists());
        assertEquals(0, videos.getAdapter().getItemCount());
        // A freshly opened gallery must show the empty-state view.
        MyVideoActivity again = myVideos();
        waitFor(() -> again.findViewById(R.id.line_no_video).getVisibility() == View.VISIBLE); // "No videos yet"
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_video_gallery)).getAdapter().getItemCount());

        ((TabLayout) mine.findViewById(R.id.tabs_gallery)).getTabAt(1).select();
        RecyclerView mp3s = mine.findViewById(R.id.recycler_mp3_gallery);
        tapRow(mp3s, 0, R.id.root_my_video);
        opened = nextStarted(mine);
        assertEquals(mp3.getPath(), opened.getStringExtra("music"));
        assertFalse(open(SaveActivity.class, opened).isFinishing());
        deleteRow(mp3s);
        assertFalse(mp3.exists());
        assertEquals(0, mp3s.getAdapter().getItemCount());
    }

    /** My videos, from Home's gallery button. */
    MyVideoActivity myVideos() throws Exception {
        HomeActivity home = home();
        tap(home.findViewById(R.id.btn_main_gallery));
        return open(MyVideoActivity.class, nextStarted(home));
    }

    static void deleteRow(RecyclerView list) throws Exception {
        // Taps the trash icon of row 0 and confirms with the latest dialog's positive button. The
        // looper is then drained so the list refreshes.
        tap(row(list, 0, R.id.ll_myvideo_imgTrash));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
