/*
 * Tests VideoUtils against a MediaProvider that setUp registers under the MediaStore authority and
 * fills with two video rows, one in the app's folder and one in Camera. Each test grants or denies
 * the storage permission before calling the method under test.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import start.Host.MediaProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.VideoFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The videos "on the device" are the ones the test registers with the host's MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The provider must be registered before addVideo runs, or the inserts have no provider to
        // reach.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider());
        addVideo(7, "/storage/emulated/0/DCIM/VideoMakerEditor/trip.mp4", 12000);
        addVideo(8, "/storage/emulated/0/DCIM/Camera/cat.mp4", 3000);
    }

    private void addVideo(int id, String path, int durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media._ID, id);
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        // Both rows share one DATE_MODIFIED value, so nothing here depends on ordering by date.
        v.put(MediaStore.Video.Media.DATE_MODIFIED, 1700000000);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void savedVideosAreTheAppsOwnFromTheMediaStore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        List<Video> videos = VideoUtils.getSavedVideos(app);

        // Only trip.mp4, under the VideoMakerEditor folder, is returned; cat.mp4 in Camera is left
        // out. The name is the last path segment, and the id and duration come from the columns
        // set in addVideo.
        assertEquals(1, videos.size());
        assertEquals("/storage/emulated/0/DCIM/VideoMakerEditor/trip.mp4", videos.get(0).getPath());
        assertEquals("trip.mp4", videos.get(0).getName());
        assertEquals(7, videos.get(0).getId());
        assertEquals(12000, videos.get(0).getDuration());
    }

    @Test
    public void foldersGroupEveryVideoByItsParentFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        List<VideoFolder> folders = VideoUtils.listVideoFolders(app);

        // Two parent folders give two entries, expected with VideoMakerEditor first. The name is
        // the last directory segment, and the path keeps its trailing slash.
        assertEquals(2, folders.size());
        assertEquals("VideoMakerEditor", folders.get(0).getName());
        assertEquals("/storage/emulated/0/DCIM/Camera/", folders.get(1).getPath());
        assertEquals("cat.mp4", folders.get(1).getVideos().get(0).getName());
    }

    @Test
    public void nothingIsListedWithoutTheStoragePermission() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // With the permission denied, both methods return null, not an empty list.
        assertNull(VideoUtils.getSavedVideos(app));
        assertNull(VideoUtils.listVideoFolders(app));
    }

    /** HomeActivity keeps its "my videos" block while a saved video file is in the app's folder. */
    @Test
    public void onlyAnMp4CountsAsASavedVideoFile() throws Exception {
        // A directory holding only an .mp3 gives false, and adding an .mp4 makes it true. A path
        // that does not exist gives false rather than an exception.
        File dir = Files.createTempDirectory("saved").toFile();
        new File(dir, "toAudio_1.mp3").createNewFile();
        assertFalse(VideoUtils.hasVideoFiles(dir.getPath()));

        new File(dir, "Joiner_1.mp4").createNewFile();
        assertTrue(VideoUtils.hasVideoFiles(dir.getPath()));
        assertFalse(VideoUtils.hasVideoFiles(new File(dir, "missing").getPath()));
    }
}
