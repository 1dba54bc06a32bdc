/*
 * Shows the sticker download dialog for one pack on a real activity and checks that an image from
 * that pack ends up unpacked under the extraction directory. A local content server comes from the
 * host harness, and the network configuration is initialised with a base URL. The external-storage
 * write permission is granted before the dialog is shown. The finally block stops the server,
 * clears the URL property and deletes the storage base tree whether or not the assertion passed.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.privoza.networklibs.NetworkConfig;

import contentserver.ContentServer;
import start.Host;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sticker download dialog fetches the pack it is given from the content server and unpacks it. */
@RunWith(RobolectricTestRunner.class)
public class DialogDownLoadStickerTest {

    @Test
    public void givenPackIsDownloadedAndUnpacked() throws Exception {
        ContentServer server = Host.contentServer();
        try {
            NetworkConfig.init("http://203.0.113.10/", false);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A one-element array, because the anonymous callback can only capture effectively
            // final locals; the callback sets the flag and the wait below polls it.
            boolean[] done = new boolean[1];
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new DialogDownLoadSticker(activity, "Hearts.zip", "Hearts", new DialogDownLoadSticker.StickerDownloadCallback() {
                @Override public void onDownloadComplete() { done[0] = true; }
                @Override public void onDownloadFailed() { }
            }).show();
            // onDownloadFailed never sets the flag, so a failed download leaves this wait
            // unsatisfied instead of reaching the file check.
            Host.waitFor(() -> done[0]);
            assertTrue(new File(StoragePaths.extractDir + "/Hearts/image_1.png").isFile());
        } finally {
            server.stop();
            System.clearProperty(NetworkConfig.PROPERTY_CONTENT_SERVER_URL);
            // Reverse path order visits every file before its parent directory, so each directory
            // is already empty when File.delete reaches it.
            Files.walk(Paths.get(StoragePaths.baseDir)).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
