/*
 * Prepares the working folders on external storage and fills them from bundled assets. copyAssets
 * creates the audio, base, zip and temporary directories and marks the audio directory with a
 * .nomedia file. It copies mp3 assets from the music folder and from the first theme's Audio
 * folder, mirrors the first theme's images into the extract directory, then requests a media scan.
 * Audio files already present are kept, while the image folder is rebuilt when its entry count
 * differs from the assets.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lansatix.util.DeviceUtils;
import lansatix.util.FileUtils;
import lansatix.util.Logger;

public class AssetCopier {


    /**
     * Folders are created first because the copy helpers write into them, and the scan is
     * requested only after every copy has finished.
     */
    public static void copyAssets(Context context) {
        File audioDir = new File(StoragePaths.audioDir);
        File baseDir = new File(StoragePaths.baseDir);
        File zipFile = new File(StoragePaths.zipDir);
        File mvmTemp = new File(StoragePaths.mvmTempDir);
        if (!zipFile.exists()) {
            zipFile.mkdirs();
        }
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        if (!mvmTemp.exists()) {
            mvmTemp.mkdirs();
        }
        // A failure to create the marker is only printed, and copying continues.
        try {
            createNoMediaFile(audioDir.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyAssetFolder(context, "music");
        copyThemeImages(context, "theme/" + firstThemeName(context) + "/Image");
        copyAssetFolder(context, "theme/" + firstThemeName(context) + "/Audio");
        scanExternalStorage(context);
    }

    /**
     * Returns the first name AssetManager lists under theme; an IOException from the listing gives
     * an empty string instead.
     */
    public static String firstThemeName(Context context) {
        String name = "";
        AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list("theme");
            name = files.clone()[0];
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return name;
    }

    /**
     * Only names ending in .mp3 are copied, and they go into audioDir. Other entries and mp3 files
     * already there are skipped, and a failing file is logged before the loop moves to the next.
     */
    private static void copyAssetFolder(Context context, String folderName) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folderName);
        } catch (IOException e) {
            Logger.log("FileUtils", "Failed to get asset file list.");
        }
        if (files != null) {
            for (String filename : files) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(folderName + "/" + filename);
                    File outFile = null;
                    if (filename.endsWith(".mp3")) {
                        File audioDir = new File(StoragePaths.audioDir);
                        outFile = audioDir;
                    }
                    // A continue inside the try still runs finally, so the asset stream opened
                    // above is closed for skipped entries too.
                    if (outFile != null) {
                        if (!outFile.exists()) {
                            if (!outFile.mkdirs()) {
                                continue;
                            }
                        }
                        File newFile = new File(outFile, filename);
                        if (!newFile.exists()) {
                            out = new FileOutputStream(newFile);
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                    copyStream(in, out);
                } catch (IOException e) {
                    Logger.log("FileUtils", "Failed to copy asset file: " + filename);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private static void copyThemeImages(Context context, String folderName) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folderName);
        } catch (IOException e) {
            Logger.log("FileUtils", "Failed to get asset file list.");
        }
        if (files != null) {
            String targetPath = StoragePaths.extractDir + "/" + firstThemeName(context) + "/Image";
            DeviceUtils.createFolder(targetPath);
            File target = new File(targetPath);
            // Recopy the images only when the extracted folder is out of sync with the assets
            if (target.listFiles() != null && target.listFiles().length != files.length) {
                // Example: 6 image assets against a folder holding 4 entries deletes, recreates
                // and rewrites all 6. A folder already holding 6 entries is left as is, and a null
                // listing skips copying.
                FileUtils.delete(target);
                DeviceUtils.createFolder(target.getAbsolutePath());
                for (String filename : files) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(folderName + "/" + filename);
                        File outFile = target;
                        File newFile = new File(outFile, filename);
                        // Existing names are not checked here because this branch follows the
                        // delete of the target folder.
                        out = new FileOutputStream(newFile);
                        copyStream(in, out);
                    } catch (IOException e) {
                        Logger.log("FileUtils", "Failed to copy asset file: " + filename);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * createNewFile returns false rather than throwing when the marker exists, so repeat calls
     * change nothing; Android's media scanner skips folders holding a .nomedia file.
     */
    private static void createNoMediaFile(String path) throws IOException {
        File directory = new File(path);
        File nomediaFile = new File(directory, ".nomedia");
        nomediaFile.createNewFile();
    }

    /**
     * Writes only the count read each time, so a short final chunk is not padded; callers close
     * both streams in finally.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Hands the root path of primary external storage to DeviceUtils.scanFile.
     */
    private static void scanExternalStorage(Context context) {
        String storagePath = Environment.getExternalStorageDirectory().toString();
        DeviceUtils.scanFile(context, storagePath);
    }

    /**
     * Counts every direct entry, subfolders included, so 3 images plus 1 subfolder match an
     * expectedCount of 4. A missing path returns false before any listing.
     */
    public static boolean hasFileCount(String path, int expectedCount) {
        File dir = new File(path);
        return dir.exists()
                && dir.listFiles().length == expectedCount;
    }
}
