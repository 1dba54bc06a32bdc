/*
 * Reads video and audio file lists from MediaStore and the file system, groups videos by folder,
 * and probes single files for duration and dimensions. MediaStore queries run only when
 * READ_EXTERNAL_STORAGE is granted and otherwise return null, while folder scans return empty
 * results instead. listVideoFolders collects the queried videos and hands them to groupByFolder,
 * which uses addToFolder and the path helpers to bucket them by parent folder name.
 * getVideoDimensions blocks its caller while a background FFmpeg run finishes, and findMp3Files
 * calls getVideoDuration for each file.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import lansatix.util.DeviceUtils;

import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.VideoFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoUtils {

    /**
     * Lists MediaStore videos whose path contains VideoMakerEditor, in the provider's default
     * order. It returns null when permission is missing or the query gives no cursor, and an empty
     * list when no row matches.
     */
    public static List<Video> getSavedVideos(Context context) {
        lansatix.util.Logger.log("ttt", "====: dumpVideos");
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // This column order fixes the cursor indexes read below: 0 is the path, 1 the duration, 2
        // the id and 3 the modified date.
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_MODIFIED
        };

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        List<Video> videos = null;
        if (cursor != null) {
            videos = new ArrayList<>();
            int lenght = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < lenght; i++) {
                cursor.moveToPosition(i);
                String pathVideo = cursor.getString(0);
                // Rows without a file path are skipped before the substring test, which would
                // throw on null.
                if (pathVideo != null) {
                    if (pathVideo.contains("VideoMakerEditor")) {
                        String nameVideo = VideoUtils.getFileName(pathVideo);
                        int duraionTime = cursor.getInt(1);
                        int ID = cursor.getInt(2);
                        long dateModified = cursor.getInt(3);
                        lansatix.util.Logger.log("ttt", "Video Path: " + pathVideo);
                        lansatix.util.Logger.log("ttt", "Video DATE: " + dateModified);
                        Video video = new Video(ID, pathVideo, nameVideo, duraionTime);
                        video.setDateModified(dateModified);
                        videos.add(video);
                    }
                }
            }
            cursor.close();
        }

        return videos;
    }

    /**
     * Builds a Video for each .mp3 file directly inside folderPath. Each one gets id 0, the file's
     * last-modified time in milliseconds, and the duration from getVideoDuration, which is 0 when
     * probing fails. A missing or non-directory path gives an empty list.
     */
    public static List<Video> findMp3Files(Context ctx, String folderPath) {
        final List<Video> videos = new ArrayList<>();
        final File folder = new File(folderPath);
        if (folder.isDirectory()) {
            // The one-argument lambda is a FileFilter, so its parameter is each listed file. The
            // match is case-sensitive, so .MP3 files are left out.
            final File[] files = folder.listFiles((dir) -> dir.getName().endsWith(".mp3"));
            if (files != null && files.length > 0) {
                for (final File file : files) {
                    final String pathVideo = file.getAbsolutePath();
                    if (!DeviceUtils.isEmpty(pathVideo)) {
                        final String nameVideo = file.getName();
                        final long duration = getVideoDuration(pathVideo);
                        final Video video = new Video(0, pathVideo, nameVideo, (int) duration);
                        video.setDateModified(file.lastModified());
                        videos.add(video);
                    }
                }
            }
        }
        return videos;
    }

    /**
     * Uses the same .mp3 filter as findMp3Files but only counts the matches. It returns false for
     * a missing path or an empty folder.
     */
    public static boolean hasMp3Files(String folderPath) {
        final File folder = new File(folderPath);
        int count = 0;
        if (folder.isDirectory()) {
            final File[] files = folder.listFiles((dir) -> dir.getName().endsWith(".mp3"));
            if (files != null && files.length > 0) {
                count = files.length;
            }
        }
        return count > 0 ? true : false;
    }

    public static boolean hasVideoFiles(String folderPath) {
        // listFiles returns null when the path is not a readable directory, and the null check
        // turns that into false.
        final File[] files = new File(folderPath).listFiles((dir) -> dir.getName().endsWith(".mp4"));
        return files != null && files.length > 0;
    }


    /**
     * Returns the last path segment. A path with no slash comes back whole.
     */
    private static String getFileName(String filePath) {
        String[] dir = filePath.split("/");
        return dir[dir.length - 1];
    }

    /**
     * Returns null without storage permission and an empty list when the query gives no cursor.
     * Otherwise it returns one VideoFolder per distinct parent folder name, holding rows whose
     * path DeviceUtils.isEmpty does not flag.
     */
    public static List<VideoFolder> listVideoFolders(Context ctx) {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        final List<Video> videos = new ArrayList<>();
        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media._ID
        };

        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int lenght = cursor.getCount();
            cursor.moveToFirst();

            for (int i = 0; i < lenght; i++) {
                // Both the loop and the final close check isClosed, so a cursor closed elsewhere
                // ends the scan early.
                if(cursor.isClosed()) {
                    break;
                }
                cursor.moveToPosition(i);
                String pathVideo = cursor.getString(0);
                if(!DeviceUtils.isEmpty(pathVideo)) {
                    String nameVideo = getFileName(pathVideo);
                    int duraionTime = cursor.getInt(1);
                    int ID = cursor.getInt(2);
                    Video video = new Video(ID, pathVideo, nameVideo, duraionTime);
                    videos.add(video);
                }
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }
        }

        return new ArrayList<>(groupByFolder(videos));
    }


    /**
     * Folders come out in the order of their first video, and each folder's path is that first
     * video's parent path. Grouping uses the folder name alone, so /a/Movies/x.mp4 and
     * /b/Movies/y.mp4 share one Movies folder whose path is /a/Movies/.
     */
    private static List<VideoFolder> groupByFolder(List<Video> videos) {
        List<VideoFolder> videoFolders = new ArrayList<>();
        for (Video video : videos) {
            if (!addToFolder(videoFolders, video)) {
                List<Video> _videos = new ArrayList<>();
                _videos.add(video);
                VideoFolder videoFolder = new VideoFolder(getParentFolderName(video.getPath()), _videos);
                videoFolder.setPath(getParentFolderPath(video.getPath()));
                videoFolders.add(videoFolder);
            }
        }
        return videoFolders;
    }

    /**
     * Appends the video to the first folder with the same parent name and returns true. False
     * tells groupByFolder to start a new folder.
     */
    private static boolean addToFolder(List<VideoFolder> videoFolders, Video _video) {
        boolean addSuccess = false;
        for (int i = 0; i < videoFolders.size(); i++) {
            String name = getParentFolderName(_video.getPath());
            if (name.equals(videoFolders.get(i).getName())) {
                videoFolders.get(i).getVideos().add(_video);
                addSuccess = true;
                break;
            }
        }
        return addSuccess;
    }

    /**
     * For /storage/DCIM/clip.mp4 the split gives an empty string, storage, DCIM and clip.mp4, so
     * the result is DCIM. A path without a slash returns itself.
     */
    private static String getParentFolderName(String path) {
        String[] strings = path.split("/");

        if (strings.length >= 2) {
            return strings[strings.length - 2];
        } else {
            return strings[0];
        }
    }

    /**
     * Strips the last segment and keeps the trailing slash, so /storage/DCIM/clip.mp4 becomes
     * /storage/DCIM/.
     */
    private static String getParentFolderPath(String path) {
        String[] strings = path.split("/");
        return path.substring(0, path.length() - strings[strings.length - 1].length());
    }

    /**
     * Returns width, height and rotation for the file, with rotation 0 when the metadata has none.
     * The calling thread sleeps in 100 ms steps until the callback or an exception clears running,
     * so this call blocks.
     */
    public static int[] getVideoDimensions(final Context cxt, final String video) {
        // One-element arrays serve as mutable holders the anonymous callbacks can write to,
        // because captured locals must be effectively final.
        final int[][] info = {new int[3]};
        final StringBuilder log = new StringBuilder();
        // running is true before the thread starts, so the wait loop below cannot exit before
        // FFmpeg has reported.
        final boolean[] running = {true};

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Run with only -i, FFmpeg prints the stream details, including a WxH size,
                    // and onProgress gathers that text into log.
                    com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(cxt).execute(new String[]{"-i", video},
                            new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {

                                @Override
                                public void onStart() {

                                    running[0] = true;
                                }

                                @Override
                                public void onFinish() {
                                    try {
                                        String resultString = log.toString();
                                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                        metaRetriever.setDataSource(video);

                                        String heightString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                        String widthString = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                        String orientation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                                        Logger.debug("VideoUtils", "video - " + orientation);
                                        Logger.debug("VideoUtils", "video - " + video);
                                        // Looks for the metadata size written as WxH in the FFmpeg
                                        // output. This decides whether width and height are
                                        // already in the order FFmpeg reports.
                                        int index = resultString.indexOf(widthString + "x" + heightString);

                                        if (DeviceUtils.isEmpty(orientation) || orientation.equalsIgnoreCase("null")) {
                                            orientation = "0";
                                        }

                                        info[0][2] = Integer.parseInt(orientation);
                                        // For example, metadata of 1920 by 1080 with 1920x1080 in
                                        // the log gives 1920, 1080, r. If that text is absent, the
                                        // pair is swapped to 1080, 1920, r.
                                        if (index != -1) {
                                            info[0][0] = Integer.parseInt(widthString);
                                            info[0][1] = Integer.parseInt(heightString);

                                        } else {
                                            info[0][0] = Integer.parseInt(heightString);
                                            info[0][1] = Integer.parseInt(widthString);
                                        }
                                        running[0] = false;
                                        metaRetriever.release();
                                    } catch (Throwable t) {
                                        // Any parsing failure is logged and running is cleared, so
                                        // the waiting loop ends with the values read so far.
                                        t.printStackTrace();
                                        running[0] = false;
                                    }

                                }

                                @Override
                                public void onSuccess(final String message) {
                                    // onFinish clears running once the dimensions are filled.
                                }

                                @Override
                                public void onProgress(String message) {
                                    log.append(message);
                                }

                                @Override
                                public void onFailure(String message) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    running[0] = false;
                }
            }

        }).start();

        while (running[0]) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.error("VideoUtils", info[0][0] + "x" + info[0][1]);
        return info[0];
    }

    /**
     * Splits a command line on whitespace, keeping a double-quoted run as one token, then removes
     * every double quote. For example, -i "my clip.mp4" out.mp4 gives -i, my clip.mp4 and out.mp4.
     */
    public static String[] splitCommand(String cmd) {
        List<String> matchList = new ArrayList<>();
        // The first branch takes a token that does not start with a quote. The second takes a
        // quote up to the nearest closing quote, matching lazily so that two quoted runs stay
        // separate.
        Pattern regex = Pattern.compile("([^\"]\\S*|\".+?\")\\s*");
        Matcher regexMatcher = regex.matcher(cmd);
        while (regexMatcher.find())
            matchList.add(regexMatcher.group(1).replace("\"", ""));
        String[] result = new String[matchList.size()];
        for (int i = 0; i < matchList.size(); i++)
            result[i] = matchList.get(i);
        return result;
    }

    /**
     * Returns the duration in milliseconds from the file's metadata, read through a file
     * descriptor. Any failure returns 0, including a missing duration key that makes parseLong
     * throw.
     */
    public static long getVideoDuration(final String path) {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        FileInputStream fileInputStream = null;
        long duration = 0;
        try {
            fileInputStream = new FileInputStream(path);
            mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
            duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (final RuntimeException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // Throwables that are not runtime exceptions, such as errors, go to the default
            // uncaught handler rather than being rethrown.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
        } finally {
            // Release and close each have their own guard, so a failure in one does not skip the
            // other.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }
}
