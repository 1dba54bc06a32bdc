/*
 * Builds the gallery's folder list from the device's MediaStore images. queryImageFolders reads
 * the path and ID of every external image and keeps those whose path passes the file checks. It
 * hands them to groupImagesByFolder, which buckets them by the name of their parent directory in
 * query order. Without read storage permission it returns null instead of a list.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.FenleVan.VideoMakerSlideshow.model.ImageFolder;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;

import java.util.ArrayList;
import java.util.List;

import lansatix.util.DeviceUtils;
import lansatix.util.FileUtils;

public final class ImageLoader {
    public static List<ImageFolder> queryImageFolders(Context context) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<LocalImage> images = new ArrayList<>();
        String[] cols = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor =
                resolver.query(
                        (
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        cols,
                        null,
                        null,
                        MediaStore.Images.Media._ID + " DESC");
        // The query sorts by _ID descending, so each folder's images and the order in which
        // folders first appear follow highest media ID first; a null or empty cursor yields an
        // empty list.
        if (cursor != null && cursor.moveToFirst()) {
            int count = cursor.getCount();
            int i = 0;
            while (i < count) {
                if (cursor.isClosed()) {
                    break;
                }
                cursor.moveToPosition(i);
                int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int realId = cursor.getInt(idx);
                // The content URI is built from the numeric ID, while the same ID is also stored
                // as a string read from column 1, which is _ID by the order of cols.
                Uri photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + realId);
                String imageId = cursor.getString(1);
                String path = cursor.getString(0);
                if (!DeviceUtils.isEmpty(path) && FileUtils.isValidFile(path)) {
                    LocalImage img = new LocalImage();
                    img.setUri(photoUri);
                    img.setPath(path);
                    img.setId(imageId);
                    images.add(img);
                }
                i++;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return new ArrayList<>(groupImagesByFolder(images));
    }

    private static List<ImageFolder> groupImagesByFolder(List<LocalImage> allImages) {
        List<ImageFolder> folders = new ArrayList<>();
        for (LocalImage image : allImages) {
            if (!addToExistingFolder(folders, image)) {
                List<LocalImage> imgs = new ArrayList<>();
                imgs.add(image);
                ImageFolder news = new ImageFolder(imgs, folderNameOf(image.getPath()));
                news.setPath(parentPathOf(image.getPath()));
                folders.add(news);
            }
        }
        return folders;
    }

    /**
     * Example: /storage/emulated/0/DCIM/Camera/a.jpg gives Camera, and a path without any slash
     * returns the whole string.
     */
    private static String folderNameOf(String imagePath) {
        String[] sub = imagePath.split("/");
        if (sub.length < 2) {
            return sub[0];
        }
        return sub[sub.length - 2];
    }

    /**
     * Removes the final segment but keeps the trailing slash, so
     * /storage/emulated/0/DCIM/Camera/a.jpg gives /storage/emulated/0/DCIM/Camera/.
     */
    private static String parentPathOf(String imagePath) {
        String[] sub = imagePath.split("/");
        return imagePath.substring(0, imagePath.length() - sub[sub.length - 1].length());
    }

    /**
     * Matches on folder name alone, so images from two different directories both named Camera go
     * into the first Camera group, whose path stays that of the first image seen.
     */
    private static boolean addToExistingFolder(List<ImageFolder> folders, LocalImage image) {
        boolean yn = false;
        for (int j = 0; j < folders.size(); j++) {
            if (folderNameOf(image.getPath()).equals(folders.get(j).getName())) {
                folders.get(j).getImages().add(image);
                yn = true;
                break;
            }
        }
        return yn;
    }
}
