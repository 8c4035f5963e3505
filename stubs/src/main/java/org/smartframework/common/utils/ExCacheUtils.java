/*
 * Stand-in for the in-house framework org.smartframework.common, which is not to be had:
 * a small working replacement holding only the members this project calls.
 */
package org.smartframework.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named in-memory caches of this process.
 */
public final class ExCacheUtils {

    private static final Map<String, Map<Object, Object>> CACHES = new ConcurrentHashMap<String, Map<Object, Object>>();

    private ExCacheUtils() {
    }

    public static void cacheData(String cacheName, Object key, Object value) {
        Map<Object, Object> cache = CACHES.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<Object, Object>());
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    public static Object getData(String cacheName, Object key) {
        Map<Object, Object> cache = CACHES.get(cacheName);
        return cache == null ? null : cache.get(key);
    }

    public static void clearAll(String cacheName) {
        CACHES.remove(cacheName);
    }
}
