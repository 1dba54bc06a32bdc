/*
 * Tests PRDownloader and NetworkRequest against a JDK HttpServer on a free loopback port. It
 * serves three paths: /fast sends all 300 000 seeded random bytes at once, /missing answers 404,
 * and /slow streams 10 000 byte chunks with 30 ms pauses and honours a Range header. Callbacks are
 * delivered through the Robolectric main looper, so waitFor drains that looper while polling each
 * test's flags. The server, the data and the recorded ranges are static and shared by all tests.
 */
package com.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.download.request.*;
import com.downloader.*;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    static HttpServer server;
    /**
     * At 10 000 bytes per chunk, /slow sends 30 chunks and sleeps about 900 ms in total. That
     * leaves a window in which a transfer can be cancelled mid-stream.
     */
    static byte[] data = new byte[300_000];
    static String base;
    /**
     * Records each Range header /slow receives, or "null" when none is sent. It is synchronized
     * because handlers run on pool threads.
     */
    static final List<String> ranges = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass public static void up() throws Exception {
        // The fixed seed makes the content the same on every run, so the file can be compared byte
        // for byte.
        new Random(1).nextBytes(data);
        // Port 0 lets the system pick a free port; base is read from the bound address after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fast", ex -> { ex.sendResponseHeaders(200, data.length); ex.getResponseBody().write(data); ex.close(); });
        server.createContext("/missing", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.createContext("/slow", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            int from = 0;
            // "bytes=N-" is reduced to N, and the reply is 206 with the rest of the file. For
            // example, bytes=100000- sends 200 000 bytes with Content-Range bytes
            // 100000-299999/300000.
            if (range != null) { from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                ex.sendResponseHeaders(206, data.length - from);
            } else ex.sendResponseHeaders(200, data.length);
            try (OutputStream o = ex.getResponseBody()) {
                // Each chunk is flushed before the sleep so the client sees progress. Write
                // errors, such as after the client hangs up on cancel, are swallowed.
                for (int i = from; i < data.length; i += 10_000) { o.write(data, i, Math.min(10_000, data.length - i)); o.flush(); Thread.sleep(30); }
            } catch (Exception e) { }
            ex.close(); });
        // A cached pool lets a slow transfer run alongside other requests instead of blocking
        // them.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }
    @AfterClass public static void down() { server.stop(0); }

    static void waitFor(BooleanSupplier c) throws Exception {
        // Gives each condition 15 s; every poll idles the main looper so posted callbacks can run,
        // and the test fails with "timeout" once the deadline passes.
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); assertTrue("timeout", System.currentTimeMillis() < end); }
    }

    @Test public void downloadWritesFileWithProgress() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        List<long[]> progress = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean(); AtomicBoolean mainThread = new AtomicBoolean();
        // The target is a "sub" folder that does not yet exist. The test expects the file to
        // appear there, with no .temp file left behind.
        int id = PRDownloader.download(base + "/fast", dir.getPath() + "/sub", "a.zip").build()
            .setOnProgressListener(p -> progress.add(new long[]{p.currentBytes, p.totalBytes}))
            .start(new OnDownloadListener() {
                // Records whether completion ran on the main looper, which is asserted after the
                // wait.
                public void onDownloadComplete() { done.set(true); mainThread.set(Looper.myLooper() == Looper.getMainLooper()); }
                public void onError(com.downloader.Error e) { fail("error " + e); }
            });
        assertTrue(id > 0);
        waitFor(done::get);
        assertTrue(mainThread.get());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "sub/a.zip").toPath()));
        assertFalse(new File(dir, "sub/a.zip.temp").exists());
        assertFalse(progress.isEmpty());
        long[] last = progress.get(progress.size() - 1);
        // The last progress event must report the full 300 000 bytes as both current and total.
        assertEquals(data.length, last[0]); assertEquals(data.length, last[1]);
        assertEquals(com.downloader.Status.COMPLETED, PRDownloader.getStatus(id));
        // Id 0 was never issued, so its status is UNKNOWN.
        assertEquals(com.downloader.Status.UNKNOWN, PRDownloader.getStatus(0));
    }

    @Test public void cancelStopsAndLeavesNoFile() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        AtomicInteger progress = new AtomicInteger(); AtomicBoolean cancelled = new AtomicBoolean(); AtomicBoolean ended = new AtomicBoolean();
        int id = PRDownloader.download(base + "/slow", dir.getPath(), "b.zip").build()
            .setOnCancelListener(() -> cancelled.set(true))
            .setOnProgressListener(p -> progress.incrementAndGet())
            .start(new OnDownloadListener() {
                public void onDownloadComplete() { ended.set(true); }
                public void onError(com.downloader.Error e) { ended.set(true); }
            });
        // Waiting for the first progress event ensures the download is RUNNING before cancel is
        // called.
        waitFor(() -> progress.get() > 0);
        assertEquals(com.downloader.Status.RUNNING, PRDownloader.getStatus(id));
        PRDownloader.cancel(id);
        waitFor(cancelled::get);
        int seen = progress.get();
        // After a 500 ms pause and a drain, the progress count must not grow, neither completion
        // nor error may fire, and the directory must be empty.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen, progress.get());
        assertFalse(ended.get());
        assertEquals(com.downloader.Status.CANCELLED, PRDownloader.getStatus(id));
        assertEquals(0, dir.list().length);
    }

    @Test public void networkRequestRunsAndCallsBack() throws Exception {
        AtomicBoolean complete = new AtomicBoolean(); AtomicReference<DownloadException> error = new AtomicReference<>();
        // The builder takes url, method and content type; null leaves no content type for a GET.
        NetworkRequest r = new RequestBuilder(base + "/fast", "GET", null).build();
        int id = r.enqueue(new DownloadCallback() {
            public void onError(DownloadException e) { error.set(e); }
            public void onComplete() { complete.set(true); } });
        assertTrue(id != 0);
        waitFor(complete::get);
        assertEquals(DownloadStatus.COMPLETED, r.getState());
        NetworkRequest r2 = new RequestBuilder(base + "/missing", "GET", null).build();
        r2.enqueue(new DownloadCallback() {
            public void onError(DownloadException e) { error.set(e); }
            public void onComplete() { fail(); } });
        waitFor(() -> error.get() != null);
        // The 404 from /missing must come back as an error whose message contains the status code.
        assertTrue(error.get().getMessage().contains("404"));
        AtomicBoolean cancelled = new AtomicBoolean(); AtomicBoolean other = new AtomicBoolean();
        NetworkRequest r3 = new RequestBuilder(base + "/slow", "GET", null).build();
        r3.setCancelListener(() -> cancelled.set(true));
        r3.enqueue(new DownloadCallback() {
            public void onError(DownloadException e) { other.set(true); }
            public void onComplete() { other.set(true); } });
        // 200 ms falls early in the roughly 900 ms /slow transfer, so cancel interrupts it
        // mid-stream.
        Thread.sleep(200);
        r3.cancel();
        waitFor(cancelled::get);
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle();
        assertFalse(other.get());
        // The /fast handler ignores method and body, so this POST with a JSON body still gets the
        // 200 reply.
        NetworkRequest r4 = new RequestBuilder(base + "/fast", "POST", "application/json").build();
        r4.setBody(new RequestBody("{}".getBytes()));
        AtomicBoolean c4 = new AtomicBoolean();
        r4.enqueue(new DownloadCallback() {
            public void onError(DownloadException e) { fail(e.getMessage()); }
            public void onComplete() { c4.set(true); } });
        waitFor(c4::get);
    }
}
