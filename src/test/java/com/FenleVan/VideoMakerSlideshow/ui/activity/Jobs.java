/*
 * Static helpers shared by the activity job tests. They cover taps and raw touches that drain the
 * main looper afterwards, and waits for a RecyclerView row to be bound. They also drag a trim
 * bar's thumb by reading its private position fields through reflection, run the host's ffmpeg and
 * ffprobe, and delete a tree recursively. Tests call these from the main thread under Robolectric,
 * so each UI helper idles the main looper itself rather than relying on a device's frames.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import start.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the job tests share: the user's taps and drags, waits that run the main looper, ffmpeg. */
final class Jobs {

    static void assertOpens(Class<?> screen, Intent intent) {
        // A null intent fails here, before getComponent could throw.
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: pending layout
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view. The event is recycled once dispatch returns,
        // because the view handles it synchronously.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The view with this id (0: the whole row) in the row the list shows at this position. */
    static View row(RecyclerView list, int position, int id) throws Exception {
        // A row exists only after the list lays it out, so this polls until the holder for that
        // adapter position is bound.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    static void tapRow(RecyclerView list, int position, int id) throws Exception {
        row(list, position, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a handle ("startThumb" or "endThumb") of a trim bar by seconds of its duration. */
    static void dragHandle(View trimBar, String handle, float seconds, int duration) throws Exception {
        // span is the pixel width the whole duration covers, so a drag of seconds moves seconds *
        // span / duration pixels. With span 600, duration 6 and seconds 1, the move is 100 px.
        // Negative seconds move left.
        float span = x(trimBar, "maxX") - x(trimBar, "minX");
        Object thumb = field(trimBar, handle);
        // The press lands one pixel past the thumb's stored x and y, and the move and up keep the
        // same y.
        float x = x(thumb, "x") + 1, y = x(thumb, "y") + 1;
        touch(trimBar, MotionEvent.ACTION_DOWN, x, y);
        touch(trimBar, MotionEvent.ACTION_MOVE, x + seconds * span / duration, y);
        touch(trimBar, MotionEvent.ACTION_UP, x + seconds * span / duration, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A float field comes back boxed as Float. A field of any other type fails this cast.
     */
    private static float x(Object o, String name) throws Exception {
        return (Float) field(o, name);
    }

    static Object field(Object o, String name) throws Exception {
        // Searches from the runtime class up through its superclasses, so a field declared in a
        // subclass is found before one with the same name higher up. If no class declares the
        // name, NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void ffmpeg(String... args) throws Exception {
        // -v error limits output to errors and -y overwrites an existing output file without
        // prompting.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to its end before waitFor, so a full pipe cannot stall the
        // process. On a non-zero exit that output becomes the assertion message.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    /** Length in seconds, as the machine's ffprobe measures it. */
    static double seconds(File file) throws Exception {
        // These options print only the container duration as a bare number. Output that doesn't
        // parse, such as an empty string, makes parseDouble throw.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return Double.parseDouble(out);
    }

    static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are removed first so each directory is empty when its own delete runs. Failed
        // deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
