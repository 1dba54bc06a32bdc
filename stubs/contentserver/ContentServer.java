// Stand-in for the maker's content server (the NetworkConfig base URL; its written address is never
// contacted): a local HTTP server on 127.0.0.1 that serves the files of a content folder at their
// relative paths and answers the JSON endpoints of ApiService and MusicService, building each answer
// from what the folder holds. Start the app with -Dcontent.server.url=<getBaseUrl()>.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class ContentServer {
    static final String FONTS = "App/PhotoEditor/Fonts/";
    static final String MORE_APP = "App/MoreApp/";
    static final String EDITOR = "App/VideoEditor/";
    static final String STICKERS = EDITOR + "Stickers/";
    static final String THEMES = EDITOR + "Themes/";
    static final String AUDIO = EDITOR + "Audio/";
    static final String ADS = EDITOR + "Ads/";

    /** Type given to server sticker packs (coloured images); "ARTWORK" is kept for the built-in kind. */
    static final String SERVER_STICKER_TYPE = "COLORFUL";

    interface Endpoint {
        JsonObject data() throws IOException;
    }

    private final File root;
    private final int requestedPort;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public ContentServer(File contentFolder, int port) throws IOException {
        this.root = contentFolder.getCanonicalFile();
        this.requestedPort = port;
        if (!root.isDirectory()) throw new IOException("Not a folder: " + contentFolder);
        endpoints.put(FONTS + "get_font_packs.php", this::fontPacks);
        endpoints.put(MORE_APP + "get_more_app_full_banner.php", this::moreAppFullBanners);
        endpoints.put(MORE_APP + "get_more_app_suggest.php", () -> moreAppSuggest("app"));
        endpoints.put(MORE_APP + "get_more_game_suggest.php", () -> moreAppSuggest("game"));
        endpoints.put(MORE_APP + "get_list_more_app_with_desc.php", this::listMoreAppWithDesc);
        endpoints.put(ADS + "get_navigate_ads.php", this::navigateAds);
        endpoints.put(STICKERS + "VideoMaker_BVE_get_stickers.php", this::stickers);
        endpoints.put(AUDIO + "video_get_audio.php", this::audio);
        endpoints.put(THEMES + "video_get_themes.php", this::themes);
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/content-sample");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        ContentServer server = new ContentServer(folder, port);
        server.start();
        System.out.println("Content server " + server.getBaseUrl() + " serving " + server.root);
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The base URL to give the app: http://127.0.0.1:<port>/ (ends with '/'). */
    public synchronized String getBaseUrl() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String rel = path.startsWith("/") ? path.substring(1) : path;
            if (!method.equals("GET") && !method.equals("HEAD")) {
                sendText(exchange, 405, "Method not allowed");
                return;
            }
            Endpoint endpoint = endpoints.get(rel);
            if (endpoint != null) {
                JsonObject meta = new JsonObject();
                meta.addProperty("success", true);
                JsonObject envelope = new JsonObject();
                envelope.add("meta", meta);
                envelope.add("data", endpoint.data());
                send(exchange, 200, "application/json; charset=utf-8",
                        gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = resolve(rel);
            if (file == null || !file.isFile()) {
                sendText(exchange, 404, "Not found: " + path);
                return;
            }
            sendFile(exchange, file);
        } catch (Exception e) {
            sendText(exchange, 500, "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** The file at a relative path inside the content folder, or null for a path that leaves it. */
    private File resolve(String rel) throws IOException {
        File file = new File(root, rel).getCanonicalFile();
        return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    private void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        exchange.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Sends a file whole, or the part asked by a "Range: bytes=from-[to]" header (a resumed download). */
    private void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (range.matches()) {
            from = Long.parseLong(range.group(1));
            if (!range.group(2).isEmpty()) to = Math.min(to, Long.parseLong(range.group(2)));
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                sendText(exchange, 416, "Range not satisfiable");
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
        exchange.sendResponseHeaders(code, head ? -1 : count);
        if (head) return;
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
             OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[16 * 1024];
            while (count > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (read < 0) break;
                out.write(buffer, 0, read);
                count -= read;
            }
        }
    }

    static String contentType(String name) {
        String ext = extension(name);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "wav": return "audio/wav";
            case "zip": return "application/zip";
            case "json": return "application/json";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    // ---- JSON endpoints -------------------------------------------------------------------------

    /** {"fontPacks": [...]}: one pack per zip in Fonts/ZIP, with its MD5 and its font count. */
    private JsonObject fontPacks() throws IOException {
        JsonArray packs = new JsonArray();
        for (File zip : listFiles(FONTS + "ZIP", "zip")) {
            String name = baseName(zip.getName());
            String coverDefault = findByBaseName(FONTS + "Cover", name);
            String coverVi = findByBaseName(FONTS + "Cover", name + "_vi");
            JsonObject pack = new JsonObject();
            pack.addProperty("nameZip", name);
            pack.addProperty("md5Code", md5(zip));
            // The app extracts the zip into its own folder and counts that folder's entries.
            pack.addProperty("totalFonts", topLevelNames(zip).size());
            pack.addProperty("coverVi", coverVi != null ? coverVi : coverDefault);
            pack.addProperty("coverDefault", coverDefault);
            packs.add(pack);
        }
        JsonObject data = new JsonObject();
        data.add("fontPacks", packs);
        return data;
    }

    /** {"listSticker": [...]}: one pack per zip in Stickers/Sticker_Zip, holding <folder>/image_<n>.png. */
    private JsonObject stickers() throws IOException {
        JsonArray list = new JsonArray();
        for (File zip : listFiles(STICKERS + "Sticker_Zip", "zip")) {
            List<String> tops = new ArrayList<>(topLevelNames(zip));
            if (tops.size() != 1) continue; // the app needs the images inside one folder
            String folder = tops.get(0);
            JsonObject sticker = new JsonObject();
            sticker.addProperty("name", folder.replace('_', ' '));
            sticker.addProperty("folder", folder);
            sticker.addProperty("icon", findByBaseName(STICKERS + "Sticker_Tab_Icon", folder));
            sticker.addProperty("thumbBack", findByBaseName(STICKERS + "Sticker_IMG_Pack", folder));
            // The app counts the entries of the extracted folder against totalImage.
            sticker.addProperty("totalImage", countUnder(zip, folder + "/", false));
            sticker.addProperty("typeSticker", SERVER_STICKER_TYPE);
            sticker.addProperty("zipName", zip.getName());
            list.add(sticker);
        }
        JsonObject data = new JsonObject();
        data.add("listSticker", list);
        return data;
    }

    /**
     * {"list_themes": [...]}: one theme per zip in Themes/Source, from the zip's <name>/theme.json,
     * with the zip's name, the thumb in Themes/Thumb and the number of entries the app will find in
     * the extracted <name>/ folder.
     */
    private JsonObject themes() throws IOException {
        JsonArray list = new JsonArray();
        int id = 2; // ids 0 and 1 are the app's built-in themes
        for (File zipFile : listFiles(THEMES + "Source", "zip")) {
            try (ZipFile zip = new ZipFile(zipFile)) {
                ZipEntry json = null;
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    if (entry.getName().matches("[^/]+/theme\\.json")) json = entry;
                }
                if (json == null) continue;
                String folder = json.getName().substring(0, json.getName().indexOf('/'));
                JsonObject theme;
                try (InputStream in = zip.getInputStream(json)) {
                    theme = JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                // The app takes the thumb name up to its first dot as the extracted folder's name.
                String thumb = findByBaseName(THEMES + "Thumb", folder);
                theme.addProperty("theme_name", folder);
                theme.addProperty("theme_download_url", zipFile.getName());
                theme.addProperty("thumb_url", thumb != null ? thumb : folder + ".png");
                theme.addProperty("total_files", countUnder(zipFile, folder + "/", true));
                theme.addProperty("id", id++);
                // Gson reads this boolean strictly; theme.json files may write it as 0/1.
                theme.addProperty("downloaded", false);
                list.add(theme);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list_themes", list);
        return data;
    }

    /** {"list_audio": [...]}: one track per audio file in App/VideoEditor/Audio. */
    private JsonObject audio() throws IOException {
        JsonArray list = new JsonArray();
        for (File file : listFiles(AUDIO, "mp3", "m4a", "aac", "wav", "ogg")) {
            JsonObject music = new JsonObject();
            music.addProperty("name", baseName(file.getName()));
            // MusicOnlineFragment downloads <base>App/VideoEditor/<url>.
            music.addProperty("url", AUDIO.substring(EDITOR.length()) + file.getName());
            music.addProperty("duration", Math.round(audioSeconds(file)));
            list.add(music);
        }
        JsonObject data = new JsonObject();
        data.add("list_audio", list);
        return data;
    }

    /** {"moreAppFullBanners": [...]}: the apps of MoreApp/apps.json that have a banner. */
    private JsonObject moreAppFullBanners() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject app : apps()) {
            if (!app.has("banner")) continue;
            JsonObject banner = new JsonObject();
            copy(app, "name", banner, "name");
            copy(app, "packageName", banner, "packageName");
            banner.addProperty("urlImage", url(MORE_APP, string(app, "banner")));
            banner.addProperty("urlTarget", url(MORE_APP, string(app, "urlTarget")));
            list.add(banner);
        }
        JsonObject data = new JsonObject();
        data.add("moreAppFullBanners", list);
        return data;
    }

    /** {"listMoreApp": [...]}: the apps (kind "app") or games (kind "game") of MoreApp/apps.json. */
    private JsonObject moreAppSuggest(String kind) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject app : apps()) {
            if (!kind.equals(app.has("kind") ? string(app, "kind") : "app")) continue;
            JsonObject suggest = new JsonObject();
            copy(app, "name", suggest, "name");
            copy(app, "packageName", suggest, "packageName");
            copy(app, "storeName", suggest, "storeName");
            suggest.addProperty("urlIcon", url(MORE_APP, string(app, "icon")));
            suggest.addProperty("urlImage", url(MORE_APP, string(app, app.has("banner") ? "banner" : "icon")));
            suggest.addProperty("urlTarget", url(MORE_APP, string(app, "urlTarget")));
            copy(app, "description", suggest, "appDescription");
            list.add(suggest);
        }
        JsonObject data = new JsonObject();
        data.add("listMoreApp", list);
        return data;
    }

    /** {"listMoreApp": [...], "appInfo": {...}}: every app of MoreApp/apps.json and MoreApp/app_info.json. */
    private JsonObject listMoreAppWithDesc() throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject app : apps()) {
            JsonObject moreApp = new JsonObject();
            copy(app, "name", moreApp, "name");
            moreApp.addProperty("urlImage", url(MORE_APP, string(app, "icon")));
            copy(app, "packageName", moreApp, "packageName");
            moreApp.addProperty("urlTarget", url(MORE_APP, string(app, "urlTarget")));
            copy(app, "description", moreApp, "description");
            list.add(moreApp);
        }
        JsonObject data = new JsonObject();
        data.add("listMoreApp", list);
        JsonElement info = readJson(MORE_APP + "app_info.json");
        if (info != null && info.isJsonObject()) {
            JsonObject appInfo = info.getAsJsonObject();
            // MenuLeftController compares forceUpdate without a null check.
            if (!appInfo.has("forceUpdate")) appInfo.addProperty("forceUpdate", "no");
            data.add("appInfo", appInfo);
        }
        return data;
    }

    /** {"advertisement": {...}}: Ads/advertisement.json. */
    private JsonObject navigateAds() throws IOException {
        JsonObject data = new JsonObject();
        JsonElement ad = readJson(ADS + "advertisement.json");
        if (ad != null) data.add("advertisement", ad);
        return data;
    }

    private List<JsonObject> apps() throws IOException {
        List<JsonObject> apps = new ArrayList<>();
        JsonElement json = readJson(MORE_APP + "apps.json");
        if (json != null && json.isJsonArray()) {
            for (JsonElement app : json.getAsJsonArray()) {
                if (app.isJsonObject()) apps.add(app.getAsJsonObject());
            }
        }
        return apps;
    }

    /**
     * A URL the app uses as given: a path relative to the JSON file's folder becomes an absolute URL
     * on this server, an absolute URL naming a file of the content folder is moved onto this server,
     * and any other link (a store page) is kept.
     */
    private String url(String jsonFolder, String value) throws IOException {
        if (value == null || value.isEmpty()) return value;
        String path;
        if (value.matches("(?i)https?://.*")) {
            try {
                path = new URI(value).getPath();
            } catch (URISyntaxException e) {
                return value;
            }
            path = path == null ? "" : path.replaceFirst("^/+", "");
            File file = path.isEmpty() ? null : resolve(path);
            if (file == null || !file.isFile()) return value;
        } else if (value.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            return value;
        } else {
            path = jsonFolder + value;
        }
        try {
            return getBaseUrl() + new URI(null, null, path, null).getRawPath();
        } catch (URISyntaxException e) {
            return getBaseUrl() + path;
        }
    }

    // ---- folder helpers -------------------------------------------------------------------------

    /** The files directly in a folder of the content folder with one of the extensions, by name. */
    private List<File> listFiles(String folder, String... extensions) throws IOException {
        File dir = resolve(folder);
        File[] files = dir != null ? dir.listFiles() : null;
        List<File> result = new ArrayList<>();
        if (files == null) return result;
        Arrays.sort(files);
        List<String> wanted = Arrays.asList(extensions);
        for (File file : files) {
            if (file.isFile() && wanted.contains(extension(file.getName()))) result.add(file);
        }
        return result;
    }

    /** The name of the first file in the folder whose name before its extension is baseName, or null. */
    private String findByBaseName(String folder, String baseName) throws IOException {
        File dir = resolve(folder);
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) return null;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && baseName(file.getName()).equals(baseName)) return file.getName();
        }
        return null;
    }

    private JsonElement readJson(String rel) throws IOException {
        File file = resolve(rel);
        if (file == null || !file.isFile()) return null;
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey)) to.add(toKey, from.get(fromKey));
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) digest.update(buffer, 0, read);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The names at the top of a zip (files and folders), as its extraction creates them. */
    static Set<String> topLevelNames(File zipFile) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String path : entryPaths(zipFile)) {
            names.add(path.contains("/") ? path.substring(0, path.indexOf('/')) : path);
        }
        return names;
    }

    /**
     * The files and folders the extraction of a zip creates under prefix: its direct children, or
     * with deep every one at any depth (folders implied by entry paths count too).
     */
    static int countUnder(File zipFile, String prefix, boolean deep) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String path : entryPaths(zipFile)) {
            if (!path.startsWith(prefix) || path.length() == prefix.length()) continue;
            String rest = path.substring(prefix.length());
            String[] parts = rest.split("/");
            StringBuilder name = new StringBuilder();
            for (int i = 0; i < (deep ? parts.length : 1); i++) {
                name.append(i == 0 ? "" : "/").append(parts[i]);
                names.add(name.toString());
            }
        }
        return names.size();
    }

    /** The entry paths of a zip without their trailing '/' (a folder entry) and empty ones. */
    private static List<String> entryPaths(File zipFile) throws IOException {
        List<String> paths = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String path = entry.getName().replace('\\', '/').replaceAll("/+$", "");
                if (!path.isEmpty()) paths.add(path);
            }
        }
        return paths;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        return out.toByteArray();
    }

    // ---- audio duration -------------------------------------------------------------------------

    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    /** The length of an audio file in seconds: MP3 by walking its frames, other kinds by javax.sound; 0 if unknown. */
    static double audioSeconds(File file) throws IOException {
        if (extension(file.getName()).equals("mp3")) {
            return mp3Seconds(Files.readAllBytes(file.toPath()));
        }
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            if (format.getFrameLength() > 0 && format.getFormat().getFrameRate() > 0) {
                return format.getFrameLength() / (double) format.getFormat().getFrameRate();
            }
        } catch (Exception e) {
            // not a kind javax.sound reads
        }
        return 0;
    }

    /** Sums the samples of the MPEG-1/2/2.5 Layer III frames after any ID3v2 tag. */
    static double mp3Seconds(byte[] b) {
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            if ((b[5] & 0x10) != 0) i += 10;
        }
        double seconds = 0;
        while (i + 4 <= b.length) {
            int version = (b[i + 1] >> 3) & 3; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
            int layer = (b[i + 1] >> 1) & 3;   // 1 = Layer III
            int bitrateIndex = (b[i + 2] >> 4) & 15;
            int rateIndex = (b[i + 2] >> 2) & 3;
            if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0 || version == 1 || layer != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                i++;
                continue;
            }
            boolean v1 = version == 3;
            int bitrate = (v1 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[bitrateIndex] * 1000;
            int sampleRate = SAMPLE_RATES_V1[rateIndex] / (v1 ? 1 : version == 2 ? 2 : 4);
            int samples = v1 ? 1152 : 576;
            int padding = (b[i + 2] >> 1) & 1;
            seconds += samples / (double) sampleRate;
            i += samples / 8 * bitrate / sampleRate + padding;
        }
        return seconds;
    }
}
