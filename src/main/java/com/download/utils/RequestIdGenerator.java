package com.download.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Gives each live request an id. Ids are grouped by the key of method and content type; within a
 * group the id comes from the url's hash and is moved on until it is free (never 0, which means
 * "not enqueued"). release frees an id when its request is cancelled or done.
 */
public final class RequestIdGenerator {

    private static final Map<String, Set<Integer>> ID_IN_USE = new HashMap<>();

    private RequestIdGenerator() {
    }

    public static synchronized int generateId(String url, String method, String contentType) {
        String key = buildKey(method, contentType);
        Set<Integer> ids = ID_IN_USE.get(key);
        if (ids == null) {
            ids = new HashSet<>();
            ID_IN_USE.put(key, ids);
        }
        int id = (String.valueOf(url) + key).hashCode();
        while (id == 0 || ids.contains(id)) {
            id++;
        }
        ids.add(id);
        return id;
    }

    public static String buildKey(String method, String contentType) {
        return method + "|" + contentType;
    }

    public static synchronized void release(String key, int id) {
        Set<Integer> ids = ID_IN_USE.get(key);
        if (ids != null) {
            ids.remove(id);
            if (ids.isEmpty()) {
                ID_IN_USE.remove(key);
            }
        }
    }
}
