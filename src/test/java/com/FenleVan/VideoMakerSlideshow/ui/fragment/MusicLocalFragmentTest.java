/*
 * Hosts MusicLocalFragment against an in-memory MediaProvider registered under the MediaStore
 * authority, with one audio row and a ShadowMediaPlayer entry for its file. The test checks that
 * the list shows the track, that tapping the row reveals its Add view, and that Add hands name,
 * duration, url and range to the callback. Each step idles the main looper before the next view
 * lookup, so work posted by the fragment has run.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import start.Host.MediaProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The "Mobile" tab lists the tracks the host's MediaStore holds and hands the added one back. */
@RunWith(RobolectricTestRunner.class)
public class MusicLocalFragmentTest {

    @Test
    public void listsTheHostsTracksAndReturnsTheAddedOne() {
        String path = "/storage/emulated/0/Music/song.mp3";
        MediaProvider provider = new MediaProvider();
        // Registering under MediaStore.AUTHORITY routes the fragment's MediaStore queries through
        // the shadow content resolver to this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        row.put(MediaStore.Audio.Media.ARTIST, "Band");
        row.put(MediaStore.Audio.Media.DATA, path);
        // The duration is stored as the string "30000", in milliseconds.
        row.put(MediaStore.Audio.Media.DURATION, "30000");
        provider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Without this entry ShadowMediaPlayer has no media info for the path. The entry gives it
        // a 30 000 ms duration and zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        // The read permission is granted before the fragment is added.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> picked = new ArrayList<>();
        MusicLocalFragment fragment = MusicLocalFragment.newInstance("Mobile",
                (name, duration, url, start, end) -> picked.add(name + "|" + duration + "|" + url + "|" + start + "-" + end));
        // commitNow attaches the fragment synchronously; the idle that follows runs anything it
        // posted while loading.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("song.mp3", ((TextView) item.findViewById(R.id.tvName)).getText().toString());

        assertTrue(item.findViewById(R.id.llContainer).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is fetched again after the idle, because the row may have been rebound when
        // it was selected.
        View add = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAdd);
        assertEquals(View.VISIBLE, add.getVisibility());
        long now = SystemClock.uptimeMillis();
        // The Add tap is sent as a DOWN then UP touch pair at point (0,0) with the same
        // timestamps, rather than through performClick.
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        assertEquals(1, picked.size());
        // A duration of 30 means 30 000 ms reported in seconds. Only the prefix is checked, so the
        // start-end part is left open. The string itself is the failure message.
        assertTrue(picked.get(0), picked.get(0).startsWith("song.mp3|30|" + path + "|"));
    }
}
