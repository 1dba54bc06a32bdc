package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;

import com.privoza.networklibs.NetworkConfig;

import contentserver.ContentServer;

import lansatix.callback.CustomClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part of a run: the device's photos, videos and music (made with ffmpeg), OpenGL ES 2, screenshots. */
public final class Host { // not a test class: excluded from runs by name
    /**
     * The device's media store: rows the host inserts (and the scanner stand-in, host.ShadowMediaScanner), answered
     * for every query of their table's uri; a row's own uri (the table's and its _ID) names it alone.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * uris.get(r) is the table uri row r was inserted under; the two lists are always added to
         * and removed from together.
         */
        final List<Uri> uris = new ArrayList<>();
        public final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /** Whether the uri names row r: its table's uri, or that uri with the row's _ID. */
        boolean names(int r, Uri uri) {
            Long id = rows.get(r).getAsLong(MediaStore.MediaColumns._ID);
            // A row without _ID matches only its table's uri. Example: a photo with _ID 2 matches
            // the images table uri and that uri ending in /2.
            return uris.get(r).equals(uri) || id != null && ContentUris.withAppendedId(uris.get(r), id).equals(uri);
        }
        /**
         * Selection, args and order are ignored: every row the uri names comes back, in insertion
         * order, with null for a column the row lacks.
         */
        @Override public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int r = 0; r < rows.size(); r++) {
                if (!names(r, uri)) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = rows.get(r).get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        /** Adds the row (given an _ID after the largest when it has none) and returns its uri. */
        @Override public synchronized Uri insert(Uri uri, ContentValues values) {
            // A copy, so the _ID added below never lands in the caller's values and later changes
            // to them leave the row alone.
            values = new ContentValues(values);
            if (values.getAsLong(MediaStore.MediaColumns._ID) == null) {
                // The largest _ID is taken over all tables. Example: after photos 1 to 3 and clips
                // 10 and 11, the mp3 gets 12.
                long max = 0;
                for (ContentValues row : rows) {
                    Long id = row.getAsLong(MediaStore.MediaColumns._ID);
                    if (id != null) max = Math.max(max, id);
                }
                values.put(MediaStore.MediaColumns._ID, max + 1);
            }
            uris.add(uri);
            rows.add(values);
            return ContentUris.withAppendedId(uri, values.getAsLong(MediaStore.MediaColumns._ID));
        }
        @Override public String getType(Uri uri) { return null; }
        /** Removes the rows the uri names (the app deletes by a row's uri, with no where-clause). */
        @Override public synchronized int delete(Uri uri, String where, String[] args) {
            int n = 0;
            // Backwards, so removing row r does not shift rows still to be checked.
            for (int r = rows.size() - 1; r >= 0; r--) {
                if (!names(r, uri)) continue;
                uris.remove(r);
                rows.remove(r);
                n++;
            }
            return n;
        }
        @Override public synchronized int update(Uri uri, ContentValues values, String where, String[] args) {
            int n = 0;
            for (int r = 0; r < rows.size(); r++) {
                if (!names(r, uri)) continue;
                // Given columns overwrite the row's; the others stay.
                rows.get(r).putAll(values);
                n++;
            }
            return n;
        }
    }

    private Host() {}

    /** The content-server stand-in on a free port with the sample content; the app's base URL is set to it. */
    public static ContentServer contentServer() throws Exception {
        // Port 0 lets the system pick a free port; the sample folder is resolved against the
        // working directory.
        ContentServer server = new ContentServer(new File("stubs/content-sample"), 0);
        server.start();
        // Must be set before the Application starts, since it reads the URL then.
        System.setProperty(NetworkConfig.PROPERTY_CONTENT_SERVER_URL, server.getBaseUrl());
        return server;
    }

    /** Grants storage, reports OpenGL ES 2 and puts 3 photos, 2 videos and an mp3 in the media store. */
    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ConfigurationInfo gl = new ConfigurationInfo();
        // Major version in the upper 16 bits, minor in the lower: 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The 0 is the preparation delay, so there is none.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // every file plays 3 s
        // Registered before the inserts below, which reach it through the content resolver.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider());
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        camera.mkdirs();
        new File(StoragePaths.mvmTempDir).mkdirs();
        music.mkdirs();
        String[] colors = {"red:s=640x480", "lime:s=480x640", "blue:s=800x450"}; // landscape, portrait, wide
        for (int i = 0; i < colors.length; i++) {
            File f = ffmpeg(new File(camera, "photo" + i + ".jpg"), "-f", "lavfi", "-i", "color=c=" + colors[i], "-frames:v", "1");
            ContentValues v = new ContentValues();
            // Fixed ids: photos 1 to 3 and clips 10 and 11; the mp3 has none and gets the next
            // free one.
            v.put(MediaStore.Images.Media._ID, i + 1);
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        for (int i = 0; i < 2; i++) {
            File f = video(new File(camera, "clip" + i + ".mp4"));
            ContentValues v = new ContentValues();
            v.put(MediaStore.Video.Media._ID, 10 + i);
            v.put(MediaStore.Video.Media.DATA, f.getPath());
            v.put(MediaStore.Video.Media.DURATION, 3000);
            // Seconds, one apart, so the two clips never tie on date.
            v.put(MediaStore.Video.Media.DATE_MODIFIED, 1700000000 + i);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        }
        File mp3 = ffmpeg(new File(music, "tune.mp3"), "-f", "lavfi", "-i", "sine=duration=5", "-c:a", "libmp3lame");
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DISPLAY_NAME, "tune.mp3");
        v.put(MediaStore.Audio.Media.ARTIST, "host");
        v.put(MediaStore.Audio.Media.DATA, mp3.getPath());
        // Stored as text; a MatrixCursor parses it when read with getLong or getInt.
        v.put(MediaStore.Audio.Media.DURATION, "5000");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** A 3 s 64x64 clip with sound, known to the media shadows. */
    public static File video(File f) throws Exception {
        // 10 frames a second for 3 s makes 30 frames; -shortest ends the file with the shorter
        // input.
        ffmpeg(f, "-f", "lavfi", "-i", "testsrc=duration=3:size=64x64:rate=10", "-f", "lavfi", "-i", "sine=duration=3",
                "-shortest", "-c:v", "mpeg4", "-c:a", "aac");
        // Robolectric's retriever does not read the file; it answers only what is registered for
        // the path.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return f;
    }

    private static File ffmpeg(File out, String... args) throws Exception {
        // -y overwrites files left by an earlier run.
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(List.of(args));
        cmd.add(out.getPath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Output is read before waitFor so a full pipe cannot stall ffmpeg; it becomes the
        // assertion message on a non-zero exit.
        String log = new String(p.getInputStream().readAllBytes());
        assertEquals(log, 0, p.waitFor());
        return out;
    }

    /** Runs the main looper, moving its clock on, until the condition holds (ffmpeg jobs run meanwhile; 60 s at most). */
    public static void waitFor(BooleanSupplier c) throws Exception {
        // Wall-clock deadline, since the looper's clock is fake and runs ahead.
        long end = System.currentTimeMillis() + 60000;
        while (!c.getAsBoolean()) {
            assertTrue("timeout", System.currentTimeMillis() < end);
            // Each round moves the looper's clock 100 ms and sleeps 10 ms of real time so
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(Activity a) throws Exception {
        // An array because the lambda cannot assign a local.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Does what opens the next screen, checks which screen the app starts and opens it with the app's intent. */
    public static <T extends Activity> T open(Activity from, Runnable click, Class<T> screen) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // past the screens' double-tap guards
        click.run();
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from the intent the app started, so the screen gets its extras as on a device.
        T a = Robolectric.buildActivity(screen, next).setup().get();
        // Runs the work the screen posted while starting up.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails if the screen closed itself right away.
        assertFalse(a.isFinishing());
        return a;
    }

    /** A tap on the view with the given id, as the screen's click handler receives it. */
    public static Runnable tap(Activity a, int id) {
        // Calls the handler directly, with null as the second argument; the activity must
        // implement CustomClickListener.
        return () -> ((CustomClickListener) a).OnCustomClick(a.findViewById(id), null);
    }

    /** Waits until the list with the given id has items (the screens load them off the main thread). */
    public static void waitForItems(Activity a, int id) throws Exception {
        // The list must already have its adapter set.
        waitFor(() -> ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() > 0);
    }

    /** Draws the activity's window into target/screens/name.png and returns the file. */
    public static File screenshot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero size, as the window has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File f = new File("target/screens", name + ".png");
        f.getParentFile().mkdirs();
        // The 100 is ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(f)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return f;
    }
}
