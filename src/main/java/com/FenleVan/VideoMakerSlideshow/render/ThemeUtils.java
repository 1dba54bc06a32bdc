/*
 * Helper routines for slideshow themes: down-sampled bitmap decoding, reading text from assets or
 * files, and parsing theme.json with Gson. They number each gif's images into a comma-separated
 * URL list and store themes in Realm. They also check whether an extracted theme folder holds the
 * expected number of entries, and read music durations. loadDefaultTheme and reloadTheme share one
 * pattern: parse the JSON, set flags, build gif URLs, then persist or merge. Completeness checks
 * rely on the folder under StoragePaths.extractDir being named after the thumb's stem.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.database.RealmManager;
import com.FenleVan.VideoMakerSlideshow.model.Music;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.Gif;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeMusic;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.util.AssetCopier;
import com.FenleVan.VideoMakerSlideshow.util.BooleanIntAdapter;
import com.FenleVan.VideoMakerSlideshow.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ThemeUtils {

    /**
     * This is a two-pass decode: the first call only fills outWidth and outHeight, so the sample
     * size can be chosen before any pixels are loaded. The result can be null when the file can't
     * be decoded, and callers check for that.
     */
    public static Bitmap decodeSampledBitmap(
            String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Takes the rounded ratio of source size to requested size on each axis and keeps the smaller
     * one. For example, 4000x3000 requested at 1000x1000 gives round(4)=4 and round(3)=3, so the
     * result is 3. A source only 1.4 times too large rounds to 1, which means no sampling.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smaller rounded ratio as inSampleSize value
            inSampleSize = Math.min(halfHeight, halfWidth);
        }

        return inSampleSize;
    }

    /**
     * Reads the whole asset with one read into a buffer sized by available(), then decodes it as
     * UTF-8. On IOException it returns null, unlike readFileText, which returns an empty string.
     */
    public static String readAssetText(Context context, String path) {
        String text = "";
        try {
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return text;
    }

    /**
     * Lines are joined with no separator, so line breaks are lost; this is harmless for JSON. The
     * reader uses the platform's default charset. A missing or unreadable file is logged and
     * yields an empty string.
     */
    public static String readFileText(String path) {
        String text = "";
        try {
            File file = new File(path);
            InputStream is = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            text = sb.toString();

        } catch (FileNotFoundException e) {
            Logger.error("FileToJson", "File not found: " + e.toString());
        } catch (IOException e) {
            Logger.error("FileToJson", "Can not read file: " + e.toString());
        }
        return text;
    }

    /**
     * A gif is picked for slide index when its start, cut to one decimal and then floored to an
     * integer, is at most index, and its end is after index. Example: startAt 1.5, endAt 4, fps 10
     * and index 2. The start floors to 1, so the gif is picked, startFrames is (2-1.5)*10=5, and
     * frames 5 to 14 are decoded. If endAt is below index+1, decoding runs up to the last path
     * index, exclusive. When isFullScreen is true the inner loop exits at once, so no bitmaps are
     * added.
     */
    List<Bitmap> loadGifFrames(ThemeOnline theme, int index, int width, int height, boolean isFullScreen) {
        List<Bitmap> result = new ArrayList<>();

        // filter by time
        List<Gif> gifs = theme.getGifs();
        List<Gif> rawGifs = new ArrayList<>();
        for (int i = 0, size = gifs.size(); i < size; i++) {
            Gif gif = gifs.get(i);

            float startFloat = (int) (gif.getStartAt() * 10) / 10f;

            int start = (int) startFloat;
            if (start <= index && index < gif.getEndAt()) {
                rawGifs.add(gif);
            }
        }

        for (int i = 0, size = rawGifs.size(); i < size; i++) {

            Gif gif = rawGifs.get(i);
            int startFrames;
            if (gif.getStartAt() < index) {
                startFrames = (int) (((float) index - gif.getStartAt()) * gif.getFps());
            } else {
                startFrames = 0;
            }

            int framesPerImage = gif.getFps();
            int endFrames = gif.getEndAt() < index + 1 ? (gif.getPaths().size() - 1) : framesPerImage + startFrames;

            for (int j = startFrames; j < endFrames; j++) {
                if (isFullScreen) {
                    break;
                }
                Bitmap bitmap = ThemeUtils.decodeSampledBitmap(StoragePaths.extractDir + "/" + gif.getPaths().get(j), width, height);
                if (bitmap != null) {
                    result.add(bitmap);
                }
            }
        }
        return result;
    }

    /**
     * Seeds Realm with the first bundled theme only when no record with id 1 exists; otherwise it
     * returns null. The returned object is the unmanaged one built here, not the Realm copy. The
     * Realm instance is closed on both paths.
     */
    public static ThemeOnline loadDefaultTheme(Context context) {
        Realm realm = Realm.getDefaultInstance();
        int count = countThemes(realm);
        lansatix.util.Logger.log("ThemeUtils", "initDefaultTheme count = " + count);

        if (count == 0) {

            // The adapter is registered for both boxed and primitive boolean, so fields of either
            // kind are parsed through it.
            GsonBuilder gsonBuilder = new GsonBuilder();
            BooleanIntAdapter adapter = new BooleanIntAdapter();
            gsonBuilder.registerTypeAdapter(Boolean.class, adapter);
            gsonBuilder.registerTypeAdapter(boolean.class, adapter);
            Gson gson = gsonBuilder.create();

            String firstThemeName = AssetCopier.firstThemeName(context);
            String json = ThemeUtils.readAssetText(context, "theme/" + firstThemeName + "/theme.json");
            ThemeOnline theme = gson.fromJson(json, ThemeOnline.class);
            // The name must be set before assignImageUrls, because that name becomes the first
            // segment of every image path.
            theme.setName(firstThemeName);
            theme.setId(1);
            theme.setDownloaded(true);

            ThemeOnline ad = assignImageUrls(firstThemeName, theme);

            realm.beginTransaction();
            realm.copyToRealm(ad);
            realm.commitTransaction();
            realm.close();

            return ad;
        }
        realm.close();
        return null;
    }

    private static int countThemes(Realm realm) {
        // Counts only records whose id is 1, which is the id loadDefaultTheme assigns.
        return realm.where(ThemeOnline.class).equalTo("id", 1).findAll().size();
    }

    /**
     * Gives each gif, in list order, a run of image numbers that starts at 1 and continues across
     * gifs. For gif sizes 3 and 2, the first gets theme1 to theme3 and the second gets theme4 to
     * theme5. Each path is followed by a comma, including the last. The theme passed in is changed
     * in place and returned.
     */
    private static ThemeOnline assignImageUrls(String firstThemeName, ThemeOnline ad) {
        int start = 0;
        int totalGifSize = ad.getGifs().size();

        for (int k = 0; k < totalGifSize; k++) {
            StringBuilder path = new StringBuilder();
            Gif gif = ad.getGifs().get(k);
            // Both branches give start+1, so each gif's run begins right after the previous gif's
            // last number.
            int min = start == 0 ? start + 1 : start + 1;
            int max = min + gif.getSize() - 1;
            start += gif.getSize();

            Logger.info("TAG__2", "START---------------------------");
            Logger.info("TAG__2", "START: " + min);
            Logger.info("TAG__2", "MAX: " + max);

            for (int i = min; i <= max; i++) {
                path.append("/" + firstThemeName + "/Image/theme" + i + ".png");
                path.append(",");
            }
            gif.setUrls(path.toString());
        }

        return ad;
    }

    /**
     * copyToRealmOrUpdate inserts the theme or overwrites the stored object with the same primary
     * key. The Realm comes from RealmManager and is not closed here.
     */
    public static void saveTheme(ThemeOnline theme) {
        Realm realm = RealmManager.getInstance().getRealm();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(theme);
        realm.commitTransaction();
    }


    /**
     * Names are listed from the assets' music folder, but each file is read from
     * StoragePaths.audioDir. A bundled track therefore appears only if it already exists there.
     */
    public static List<Music> loadMusicAssets(Context context) {
        List<Music> list = new ArrayList<>();
        try {
            String[] fileNames = context.getAssets().list("music");
            if (fileNames != null) {
                for (String file : fileNames) {
                    if (file.endsWith(".mp3")) {
                        String path = StoragePaths.audioDir + file;
                        File musicFile = new File(path);


                        if (musicFile.exists()) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(musicFile.getAbsolutePath());

                            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                            Music music = new Music();
                            music.setAssetAudioFile(true);
                            // The duration metadata is in milliseconds; integer division gives
                            // whole seconds, so 125900 becomes 125.
                            music.setDuration(Integer.parseInt(durationStr) / 1000);
                            music.setUrl(path);
                            music.setName(file);
                            music.setDownload(true);
                            music.setSelect(false);

                            list.add(music);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * If reading fails, the returned ThemeMusic has no fields set. IOException and
     * RuntimeException are only printed. Any other Throwable goes to the default
     * uncaught-exception handler instead of propagating. The finally block releases the retriever
     * and closes the stream on every path.
     */
    public static ThemeMusic loadThemeMusic() throws IllegalArgumentException {
        ThemeMusic music = new ThemeMusic();
        long timeInMilliseconds;
        FileInputStream fileInputStream = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            fileInputStream = new FileInputStream(SlideshowRenderer.getDefaultMusicPath());
            mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
            timeInMilliseconds = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            music.setDuration((int) timeInMilliseconds);
            // The audio name is the text between the last separator and ".mp3", so
            // "/music/song.mp3" gives "song", and the URL becomes audioDir plus "song.mp3".
            music.setAudioName(SlideshowRenderer.getDefaultMusicPath().substring(SlideshowRenderer.getDefaultMusicPath().lastIndexOf(File.separator) + 1, SlideshowRenderer.getDefaultMusicPath().lastIndexOf(".mp3")));
            music.setAudioUrl(StoragePaths.audioDir + music.getAudioName() + ".mp3");
            mediaMetadataRetriever.release();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Throwable th) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                    Thread.currentThread(), th);
        } finally {
            try {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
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
        return music;
    }

    /**
     * Items without a thumb are always dropped. With isDownloaded true, only themes whose folder
     * is incomplete are kept. With false, themes that are either not flagged downloaded or
     * incomplete are kept.
     */
    public static List<ThemeOnline> filterUndownloaded(List<ThemeOnline> lists, boolean isDownloaded) {
        List<ThemeOnline> result = new ArrayList<>();

        for (int i = 0, size = lists.size(); i < size; i++) {
            ThemeOnline item = lists.get(i);
            if (item.getThumb() != null) {

                // element thumb example: theme2.png which is a theme name
                String purePath = item.getThumb().substring(0, item.getThumb().indexOf("."));
                boolean complete = isThemeComplete(StoragePaths.extractDir + "/" + purePath, item.getTotalFiles());
                if (isDownloaded) {
                    // filter out completely extracted themes
                    if (!complete) {
                        result.add(item);
                    }
                } else {
                    // keep themes that are not downloaded or not complete
                    if (!item.isDownloaded() || !complete) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears the downloaded flag for any theme flagged downloaded whose folder no longer matches
     * its file count. Each change is saved in its own transaction on the default Realm.
     */
    public static void refreshDownloadState(List<ThemeOnline> lists) {
        for (int i = 0, size = lists.size(); i < size; i++) {
            ThemeOnline item = lists.get(i);

            if (item.getThumb() != null) {
                String purePath = item.getThumb().substring(0, item.getThumb().indexOf("."));
                if (item.isDownloaded() && !isThemeComplete(StoragePaths.extractDir + "/" + purePath, item.getTotalFiles())) {
                    item.setDownloaded(false);

                    Realm.getDefaultInstance().executeTransaction(realm -> storeTheme(item, realm));
                }
            }
        }
    }

    private static void storeTheme(ThemeOnline item, Realm realm) {
        realm.copyToRealmOrUpdate(item);
    }

    /**
     * Counts every entry, directories included, plus their contents. A folder holding a.png and
     * sub/b.png gives 3. It returns 0 for a path that is not a readable directory.
     */
    private static int countFilesRecursive(File dir) {
        File[] fileArray = dir.listFiles();
        if (fileArray == null) return 0;


        int fileCount = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                fileCount++; // Nếu cần bao gồm cả thư mục con
                if (file.isDirectory()) {
                    fileCount += countFilesRecursive(file);
                }
            }
        }
        return fileCount;
    }

    /**
     * The count must equal totalFiles exactly, so a folder with extra entries also counts as
     * incomplete.
     */
    public static boolean isThemeComplete(String path, int totalFiles) {
        File dir = new File(path);
        if (!dir.exists()) return false;
        int count = countFilesRecursive(dir);
        if (count != totalFiles) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads theme.json from the extracted folder named after the thumb's stem, marks the parsed
     * copy downloaded, rebuilds its gif URLs, and merges it into the given theme. A missing file
     * yields an empty string, which Gson parses to null, so the theme is left unchanged.
     */
    public static void reloadTheme(ThemeOnline theme) {
        String name = getThumbName(theme);
        String json = ThemeUtils.readFileText(StoragePaths.extractDir + "/" + name + "/theme.json");

        GsonBuilder gsonBuilder = new GsonBuilder();
        BooleanIntAdapter adapter = new BooleanIntAdapter();
        gsonBuilder.registerTypeAdapter(Boolean.class, adapter);
        gsonBuilder.registerTypeAdapter(boolean.class, adapter);
        Gson gson = gsonBuilder.create();

        ThemeOnline tmp = gson.fromJson(json, ThemeOnline.class);
        if (tmp != null) {
            tmp.setDownloaded(true);
            ThemeOnline t = rebuildGifUrls(tmp);
            theme.updateTheme(t);

        }
    }

    /**
     * Uses the same 1-based numbering as assignImageUrls, but the path prefix comes from the name
     * field in the parsed JSON rather than from the thumb.
     */
    private static ThemeOnline rebuildGifUrls(ThemeOnline theme) {
        int start = 0;
        int totalGifSize = theme.getGifs().size();
        String firstThemeName = theme.getName();

        for (int k = 0; k < totalGifSize; k++) {
            Gif gif = theme.getGifs().get(k);
            int min = start == 0 ? start + 1 : start + 1;
            int max = min + gif.getSize() - 1;
            start += gif.getSize();

            StringBuilder t = new StringBuilder();
            for (int i = min; i <= max; i++) {
                t.append("/" + firstThemeName + "/Image/theme" + i + ".png");
                t.append(",");
            }
            Logger.error("TAG___123", "setGif: " + t);
            gif.setUrls(t.toString());
        }
        return theme;
    }

    /**
     * Returns the text before the first dot, so "a.b.png" gives "a".
     */
    public static String getThumbName(ThemeOnline theme) {
        return theme.getThumb().substring(0, theme.getThumb().indexOf("."));
    }
}
