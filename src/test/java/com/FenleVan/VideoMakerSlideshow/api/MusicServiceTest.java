/*
 * Calls MusicService against a local content server started by Host.contentServer. It checks that
 * the audio and theme lists parse into Music and ThemeOnline models. NetworkConfig gets a base
 * address before RestClient builds the service. Each list is fetched with a blocking execute, and
 * its body is read through NetResponse.getData.
 */
package com.FenleVan.VideoMakerSlideshow.api;

import static org.junit.Assert.*;

import com.FenleVan.VideoMakerSlideshow.api.response.MusicListResponse;
import com.FenleVan.VideoMakerSlideshow.api.response.ThemeResponse;
import com.FenleVan.VideoMakerSlideshow.model.Music;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.RestClient;

import contentserver.ContentServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

/** The audio and theme lists from the content server parse into Music and ThemeOnline. */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    ContentServer server;

    /**
     * The server is stopped only if it started, since setup may fail before then. Clearing
     * content.server.url keeps this server's address out of later tests.
     */
    @After public void down() {
        if (server != null) server.stop();
        System.clearProperty("content.server.url");
    }

    @Test public void audioAndThemeListsParseIntoModels() throws Exception {
        server = Host.contentServer();
        NetworkConfig.init("http://203.0.113.10/", false);
        MusicService service = RestClient.getInstance(MusicService.class).getCustomService();

        NetResponse<MusicListResponse> audio = service.getAudio("en").execute().body();
        List<Music> musics = audio.getData().getMusicList();
        // The server lists one track. Its file name "tone_660.mp3" comes back through
        // getAudioFileName, and a positive duration shows the length was parsed.
        assertEquals(1, musics.size());
        assertEquals("tone_660", musics.get(0).getName());
        assertEquals("tone_660.mp3", musics.get(0).getAudioFileName());
        assertTrue(musics.get(0).getDuration() > 0);

        NetResponse<ThemeResponse> themes = service.getThemes("en").execute().body();
        ThemeOnline theme = themes.getData().getThemeList().get(0);
        assertEquals("sunset", theme.getName());
        assertEquals("sunset.zip", theme.getUrl());
        // The theme's numeric id and its list of one gif must survive parsing, not only its name
        // and URL.
        assertEquals(2, theme.getId());
        assertEquals(1, theme.getGifs().size());
    }
}
