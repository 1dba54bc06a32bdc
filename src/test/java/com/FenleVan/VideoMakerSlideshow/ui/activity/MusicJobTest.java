/*
 * Tests the music screen's online list against the content server. It finds the tone_660 row once
 * it is drawn and clicks it to start a download. It redraws the list to see the progress ring,
 * then drains the main looper until the MusicOnlineFragment reports no running download. The saved
 * track is compared byte for byte with the served file. The test then drags the trim end back one
 * second, taps add, and checks the result code and the path, name and range extras.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import static com.FenleVan.VideoMakerSlideshow.ui.activity.Jobs.*;
import static start.Host.nextStarted;
import static start.Host.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.VideoEditorApplication;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.MusicOnlineFragment;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import com.privoza.networklibs.NetworkConfig;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.Host;

/** The editor's music screen lists the content server's tracks; one downloads and comes back with its range. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class MusicJobTest {
    ContentServer server;
    /**
     * Held so down() can destroy the activity after a failed assertion.
     */
    ActivityController<MusicActivity> controller;

    @After public void down() {
        if (controller != null) controller.destroy();
        server.stop();
        System.clearProperty("content.server.url");
        delete(new File(StoragePaths.baseDir));
    }

    @Test public void onlineTrackDownloadsWithProgressAndReturnsWithItsRange() throws Exception {
        // The local file the content server serves for this track. The downloaded copy must match
        // its bytes exactly.
        File served = new File("stubs/content-sample/App/VideoEditor/Audio/tone_660.mp3"); // 2 s
        server = Host.contentServer();
        NetworkConfig.init("http://203.0.113.10/", false); // as the Application does, now reading the property
        // Every player source reports 2000 ms, matching the track's 2 s, so the row's trim bar
        // spans 2 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

        MusicActivity music = (controller = Robolectric.buildActivity(MusicActivity.class)).setup().get(); // as the editor opens it
        RecyclerView list = music.findViewById(R.id.recycler);
        // The one-element array lets the polling lambda record the row's position. It stays -1
        // until a row with that name is attached.
        int[] at = {-1};
        waitFor(() -> (at[0] = position(list, "tone_660")) >= 0);
        row(list, at[0], R.id.llContainer).performClick();
        // The next frame redraws the row as loading; drawn here, before any download progress is delivered.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        CircularProgressBar progress = (CircularProgressBar) row(list, at[0], R.id.circularProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        MusicOnlineFragment online = null;
        // The fragment that runs the download is found by type among the activity's fragments.
        for (Object f : music.getSupportFragmentManager().getFragments()) if (f instanceof MusicOnlineFragment) online = (MusicOnlineFragment) f;
        while (online.isDownloadRunning()) { // progress posts run; the clock stays, so the row is not redrawn yet
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The loop ends only after the download stops, so the ring must read exactly 100.
        assertEquals(100f, progress.getProgress(), 0f);
        File track = new File(StoragePaths.audioDir, "tone_660.mp3");
        // The downloaded copy lands under StoragePaths.audioDir with the served file name.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(track.toPath()));

        View add = row(list, at[0], R.id.tvAdd);
        waitFor(() -> add.getVisibility() == View.VISIBLE && add.getWidth() > 0); // selected, playing
        // Moving the end thumb by -1 second out of 2 leaves the range 0 to 1, since the start
        // thumb is not touched.
        dragHandle(row(list, at[0], R.id.trimView), "endThumb", -1, 2);
        tap(add);

        // 103 is the result code the activity returns with a picked track.
        assertEquals(103, shadowOf(music).getResultCode());
        Intent picked = shadowOf(music).getResultIntent();
        assertEquals(track.getPath(), new File(picked.getStringExtra("path")).getPath());
        assertEquals("tone_660", picked.getStringExtra("name"));
        assertEquals(0, picked.getIntExtra("start", -1));
        // The range comes back in whole seconds: start 0, end 1, from the single one-second drag.
        assertEquals(1, picked.getIntExtra("end", -1));
        assertTrue(music.isFinishing());
    }

    /**
     * Only searches attached child views, so a row that isn't laid out yet gives -1. The caller's
     * waitFor retries until the row appears. The adapter position is returned rather than the
     * child index.
     */
    static int position(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tvName)).getText().toString())) {
                return list.getChildAdapterPosition(child);
            }
        }
        return -1;
    }
}
