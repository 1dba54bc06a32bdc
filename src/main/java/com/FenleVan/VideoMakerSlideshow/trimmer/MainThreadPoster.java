/*
 * Posts runnables to the main looper, optionally grouped by a string key. A keyed post uses a
 * per-key LockEntry as its message token. That entry is reference-counted in a shared map guarded
 * by the map's own monitor, so all posts under one key share a single token object while any of
 * them are outstanding.
 */
package com.FenleVan.VideoMakerSlideshow.trimmer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public final class MainThreadPoster {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            // When a message reaching this method carries a runnable, it runs it and then drops
            // one reference from the LockEntry held in m.obj.
            Runnable task = m.getCallback();
            if (task != null) {
                task.run();
                releaseLock((LockEntry) m.obj);
            } else {
                super.handleMessage(m);
            }
        }
    };

    private static final Map<String, LockEntry> keyLocks = new HashMap<>();

    private static final class LockEntry {
        final String key;
        int refCount = 0;

        private LockEntry(String key) {
            this.key = key;
        }
    }

    /**
     * An empty key posts with no token; for keyed posts the delay is added to uptimeMillis, giving
     * the same timing as postDelayed.
     */
    public static void postWithKey(String key, Runnable task, long delay) {
        if ("".equals(key))
           mainHandler.postDelayed(task, delay);
        else
           mainHandler.postAtTime(task, acquireLock(key), SystemClock.uptimeMillis() + delay);
    }

    private static LockEntry acquireLock(String key) {
        synchronized (keyLocks) {
            LockEntry entry = keyLocks.get(key);
            if (entry == null) {
                entry = new LockEntry(key);
                keyLocks.put(key, entry);
            }
            ++entry.refCount;
            return entry;
        }
    }

    private static void releaseLock(LockEntry entry) {
        synchronized (keyLocks) {
            // The entry leaves the map only when its count reaches zero; if a different entry is
            // mapped under the same key, that one is put back.
            if (--entry.refCount == 0) {
                String key = entry.key;
                LockEntry removed = keyLocks.remove(key);
                // put back the mapped entry if it is not this one
                if (removed != entry)
                    keyLocks.put(key, removed);
            }
        }
    }
}
