/*
 * Lists audio tracks from MediaStore for music selection. queryMusicTracks asks for music entries
 * whose display name contains mp3, sorted by title, and turns each row into a MusicTrack with
 * name, artist, path and duration. It returns null when storage permission is missing, when the
 * query gives no cursor, or when reading any row throws.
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

import com.FenleVan.VideoMakerSlideshow.model.MusicTrack;

import java.util.ArrayList;
import java.util.List;

import lansatix.util.DeviceUtils;

public class MusicLoader {

    public static List<MusicTrack> queryMusicTracks(Context context) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<MusicTrack> musicTracks = new ArrayList<MusicTrack>();
        String[] projection = {
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The pattern %mp3% matches mp3 anywhere in the display name, so song.mp3 and also
        // mp3mix.wav qualify, while is_music != 0 excludes entries not flagged as music.
        String select = "is_music != 0 And _display_name like ? ";
        String[] where = new String[]{"%mp3%"};
        String order = "title COLLATE LOCALIZED ASC";
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, projection, select, where, order);
        if (c == null) {
            return null;
        }
        try {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so an empty
            // list is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                String name = c.getString(0);
                String artist = c.getString(1);
                String path = c.getString(2);
                String duration = c.getString(3);
                MusicTrack musicTrack = new MusicTrack();
                musicTrack.setName(name);
                musicTrack.setArtist(artist);
                musicTrack.setPath(path);
                // When the store gives no duration, it is measured from the file through
                // VideoUtils.getVideoDuration; with no path either, the duration is stored as "0".
                if (duration == null || duration.isEmpty()) {
                    if(!DeviceUtils.isEmpty(path))
                    {
                        duration = String.valueOf(VideoUtils.getVideoDuration(path));
                        musicTrack.setDuration(duration);
                    }
                    else
                        musicTrack.setDuration("0");
                } else {
                    musicTrack.setDuration(duration);
                }
                musicTracks.add(musicTrack);
                c.moveToNext();
            }
        } catch (Exception entry) {
            entry.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return musicTracks;
    }
}
