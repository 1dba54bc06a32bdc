/*
 * Checks each ApiService call made through the RestClient singleton and the app's NetworkCallback.
 * Every answer is compared with the files ContentServer serves from stubs/content-sample. call
 * enqueues a request and polls the shared result field while idling the main looper until the
 * callback fills it. Failures are checked to arrive as NetworkError with a status code.
 */
package com.privoza.networklibs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privoza.networklibs.core.ApiService;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.FontPacks;
import com.privoza.networklibs.core.model.ListMoreApp;
import com.privoza.networklibs.core.model.ListSticker;
import com.privoza.networklibs.core.model.MoreAppFullBanner;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;

import contentserver.ContentServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/**
 * The app's endpoints through RestClient against the content-server stand-in. MusicService
 * (com.FenleVan...api.MusicService) and its ThemeOnline/Music models are not in the build, so only
 * ApiService is covered; getLocalISO is left out because the app calls it on an outside address.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    /**
     * Served in place, not copied, because no test here changes the files.
     */
    static final File FOLDER = new File("stubs/content-sample");
    /**
     * The sticker endpoint takes its path as an argument, which lets the failure test point it at
     * a file that is not there.
     */
    static final String STICKERS = "App/VideoEditor/Stickers/VideoMaker_BVE_get_stickers.php";
    private ContentServer server;
    /**
     * Shared between the callback and the polling loop, with null meaning no answer yet. A
     * callback that delivered null data would therefore look like silence and end in the timeout.
     */
    private Object result;

    @Before public void setUp() throws Exception {
        server = new ContentServer(FOLDER, 0);
        server.start();
        System.setProperty(NetworkConfig.PROPERTY_CONTENT_SERVER_URL, server.getBaseUrl());
        NetworkConfig.init("http://203.0.113.10/", false);
    }

    @After public void tearDown() {
        server.stop();
        System.clearProperty(NetworkConfig.PROPERTY_CONTENT_SERVER_URL);
    }

    /** Enqueues the call with the app's NetworkCallback and returns what reached it on the main thread. */
    @SuppressWarnings("unchecked")
    private <T> T call(Call<T> call) throws Exception {
        // Cleared first so a previous call's answer is never mistaken for this one's.
        result = null;
        call.enqueue(new NetworkCallback<T>() {
            @Override public void onSuccess(T data) { result = onMain(data); }
            @Override public void onFailed(NetworkError error) { result = onMain(error); }
            // Delivery on any other thread is replaced by a marker string, so the later casts or
            // assertions fail instead of passing silently.
            private Object onMain(Object o) { return Looper.myLooper() == Looper.getMainLooper() ? o : "off main thread"; }
        });
        long end = System.currentTimeMillis() + 15000;
        while (result == null) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            // Idling runs callbacks posted to the main looper. The short sleep lets the network
            // thread make progress between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return (T) result;
    }

    private static JsonObject json(String path) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(FOLDER, path).toPath()))).getAsJsonObject();
    }

    @Test public void everyEndpointParsesWhatTheServerHolds() throws Exception {
        ApiService api = RestClient.getInstance().getService();
        JsonArray apps = JsonParser.parseString(new String(Files.readAllBytes(new File(FOLDER, "App/MoreApp/apps.json").toPath()))).getAsJsonArray();

        // Only the first pack is checked. Its zip is located through the name the server reported.
        FontPacks pack = call(api.getListFontPacks("com.BestPhotoEditor.TextOnPhoto", "key")).getData().getFontPacks().get(0);
        byte[] zip = Files.readAllBytes(new File(FOLDER, "App/PhotoEditor/Fonts/ZIP/" + pack.getNameZip() + ".zip").toPath());
        // BigInteger with signum 1 reads the digest as a positive number. %032x zero-pads it to 32
        // hex digits, so a digest starting with byte 0x0a prints as "0a…" rather than "a…".
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip))), pack.getMd5Code());
        assertEquals(1, pack.getTotalFonts());

        NetResponse<Data> stickers = call(api.getListSticker(STICKERS, "en"));
        assertEquals(2, stickers.getData().getListStickers().size());
        for (ListSticker s : stickers.getData().getListStickers()) {
            // Each sticker's count must equal the number of files in its thumbnail folder. The
            // folder name serves as the failure message.
            assertEquals(s.getFolder(), new File(FOLDER, "App/VideoEditor/Stickers/Sticker_List_Thumb/" + s.getFolder()).list().length, s.getTotalImage());
        }

        ListMoreApp moreApps = call(api.getListMoreAppWithDesc("com.videomaker.photos.music.videoeditor.slideshow", "en")).getData();
        // The parsed list must hold as many entries as apps.json.
        assertEquals(apps.size(), moreApps.getListMoreApp().size());
        assertEquals(json("App/MoreApp/app_info.json").get("versionCode").getAsInt(), moreApps.getAppInfo().getVersionCode());
        // Icon URLs are expected under the local server's base URL, built from the relative icon
        // path.
        assertEquals(server.getBaseUrl() + "App/MoreApp/Icon/photo_collage.png", moreApps.getListMoreApp().get(0).getUrlImage());

        MoreAppFullBanner banners = call(api.getMoreAppFullBanner("en")).getData();
        // The full-banner list is expected to have one entry per app in apps.json.
        assertEquals(apps.size(), banners.getMoreAppFullBanners().size());
        assertEquals("Photo Collage", call(api.getMoreAppSuggest("en")).getData().getListMoreApp().get(0).getName());
        assertEquals("Puzzle Blocks", call(api.getMoreGameSuggest("en")).getData().getListMoreApp().get(0).getName());

        Data ads = call(api.getNavigateAds("com.videomaker.photos.music.videoeditor.slideshow")).getData();
        assertEquals(json("App/VideoEditor/Ads/advertisement.json").get("fbAdsBanner").getAsString(), ads.getAdvertisement().getFbAdsBanner());
        assertTrue(ads.getAdvertisement().isFacebook());
    }

    /** A missing path reaches onFailed with its HTTP status; a stopped server reaches onFailed with -1. */
    @Test public void failedCallsReachOnFailed() throws Exception {
        ApiService api = RestClient.getInstance().getService();
        // The raw Call cast lets call return the NetworkError as an Object instead of the
        // endpoint's data type.
        Object missing = call((Call) api.getListSticker("App/VideoEditor/Stickers/none.php", "en"));
        assertTrue(String.valueOf(missing), missing instanceof NetworkError);
        assertEquals(404, ((NetworkError) missing).getStatusCode());

        // The server is stopped after the 404 check, so the next request fails before any HTTP
        // status exists.
        server.stop();
        Object down = call((Call) api.getMoreAppSuggest("en"));
        assertTrue(String.valueOf(down), down instanceof NetworkError);
        assertEquals(-1, ((NetworkError) down).getStatusCode());
    }
}
