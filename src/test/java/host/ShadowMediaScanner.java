// The device's media scanner on the host: Robolectric's own only records the scanned paths, so the media store never
// heard of what the app saved or deleted. This one keeps the store's video and audio rows in step with the files.
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import start.Host;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    static final Set<String> VIDEO = Set.of("mp4", "3gp", "mkv", "webm", "mov", "avi");
    static final Set<String> AUDIO = Set.of("mp3", "m4a", "aac", "wav", "ogg", "flac");

    /**
     * As a device scans: a video or audio file that exists gets (or keeps) its row in the media store's table for its
     * kind, with its duration (ffprobe) and modification time; a file that is gone loses its row. The callback then
     * gets, on the main looper, the path and the uri of the file's row (null when it has none). The store is the
     * host's (start.Host.MediaProvider); where a test has not registered it, Robolectric's own FakeMediaProvider
     * answers, which refuses the _data column, and the scan leaves it alone.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
        // No paths means no scan and no callback.
        if (paths == null) return;
        ContentResolver resolver = (context != null ? context : RuntimeEnvironment.getApplication()).getContentResolver();
        // Checked once per call. With Robolectric's FakeMediaProvider no row is touched, and every
        // callback gets a null uri.
        boolean hostStore = ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) instanceof Host.MediaProvider;
        for (String path : paths) {
            Uri uri = hostStore ? scan(resolver, path) : null;
            // One callback per path, even when there is no row. It runs only when the main looper
            // idles.
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }

    static Uri scan(ContentResolver resolver, String path) {
        File file = new File(path);
        // Extension after the last '.', lowercased: "/x/Clip.MP4" gives "mp4". A name without a
        // dot matches neither set.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Uri table = VIDEO.contains(ext) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : AUDIO.contains(ext) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
        if (table == null) return null; // neither kind (a folder, a photo, a marker file): no row here
        // Looked up before the existence check, so a deleted file's row can still be found and
        // removed. A folder counts as gone.
        Uri row = find(resolver, table, file.getAbsolutePath());
        if (!file.isFile()) {
            if (row != null) resolver.delete(row, null, null);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DURATION, durationMs(file));
        // The store keeps seconds: 5,250 ms becomes 5.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (row == null) return resolver.insert(table, values);
        resolver.update(row, values, null, null);
        return row;
    }

    /** The uri of the table's row for this path, or null. */
    static Uri find(ContentResolver resolver, Uri table, String path) {
        // Reads every row with no selection. The first row whose path matches wins.
        try (Cursor c = resolver.query(table, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c == null) return null;
            while (c.moveToNext()) if (path.equals(c.getString(1))) return ContentUris.withAppendedId(table, c.getLong(0));
        }
        return null;
    }

    /** The file's length in ms as ffprobe measures it (0 when it cannot). */
    static long durationMs(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", file.getPath()).start();
            // Output is read before waitFor, so a full pipe cannot hold ffprobe up.
            String out = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            // ffprobe prints seconds: "12.3456" gives 12346 ms. No ffprobe, "N/A" or empty output
            // all end up as 0.
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
