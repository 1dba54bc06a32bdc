/*
 * Saves Music and ThemeOnline objects through RealmManager under the same default Realm
 * configuration, then reads them back with its queries. A Music saved twice must stay one record
 * carrying the later download flag. A ThemeOnline must keep its Gif list. A separate
 * Realm.getDefaultInstance then reads the same data, which shows it reached the Realm file.
 */
package com.FenleVan.VideoMakerSlideshow.database;

import static org.junit.Assert.*;

import android.content.Context;

import com.FenleVan.VideoMakerSlideshow.model.Music;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.Gif;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What RealmManager saves is found again, also by a new Realm instance reading the files dir. */
@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {

    @Test public void savedObjectsAreFoundAndSurviveReopen() {
        Context app = RuntimeEnvironment.getApplication();
        // As VideoEditorApplication.onCreate sets it up.
        Realm.init(app);
        // Schema version 0 with deleteRealmIfMigrationNeeded means a file with another schema is
        // wiped instead of failing to open.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("default2.realm")
                .schemaVersion(0L).deleteRealmIfMigrationNeeded().build());
        RealmManager manager = RealmManager.getInstance();

        Music music = new Music();
        music.setName("tone");
        music.setUrl("Audio/tone.mp3");
        music.setDuration(3);
        manager.saveObject(music);
        // MusicOnlineFragment saves the same track again once downloaded: it replaces the stored one.
        music.setDownload(true);
        manager.saveObject(music);

        ThemeOnline theme = new ThemeOnline();
        theme.setId(2);
        theme.setName("sunset");
        RealmList<Gif> gifs = new RealmList<>();
        gifs.add(new Gif());
        theme.setGifs(gifs);
        manager.saveObject(theme);

        List<Music> found = manager.findAll(Music.class);
        // One record after two saves. isDownload being true shows that the second save's value is
        // the stored one.
        assertEquals(1, found.size());
        assertTrue(found.get(0).isDownload());
        // The file name "tone.mp3" is derived from the stored url "Audio/tone.mp3", without the
        // folder part.
        assertEquals("tone.mp3", found.get(0).getAudioFileName());
        // The equality query on id 2 and the greater-than-1 query each find the single saved
        // theme.
        assertEquals(1, manager.findAllWhereIntegerEquals(ThemeOnline.class, "id", 2).size());
        // The cached online themes are those past the default theme's id 1.
        assertEquals(1, manager.findAllWhereIntGreaterThan(ThemeOnline.class, "id", 1).size());

        // This is a separate instance from RealmManager's, so it reads what was written to the
        // file. It is closed once the checks are done.
        Realm reopened = Realm.getDefaultInstance();
        ThemeOnline stored = reopened.where(ThemeOnline.class).equalTo("id", 2).findFirst();
        assertEquals("sunset", stored.getName());
        // The child Gif list is stored with its parent and read back with one entry.
        assertEquals(1, stored.getGifs().size());
        assertEquals(1, reopened.where(Music.class).findAll().size());
        reopened.close();
    }
}
