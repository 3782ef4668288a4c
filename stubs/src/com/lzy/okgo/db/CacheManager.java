// Stand-in for OkGo 3's cache store (com.lzy.okgo.db.CacheManager), kept in memory for the run.
package com.lzy.okgo.db;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final ConcurrentHashMap<String, Object[]> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** The body cached under key if it is younger than cacheTime ms (-1 = no limit), else null. */
    public Object get(String key, long cacheTime) {
        Object[] entry = key == null ? null : entries.get(key);
        if (entry == null) return null;
        if (cacheTime != -1 && System.currentTimeMillis() - (Long) entry[1] > cacheTime) {
            entries.remove(key);
            return null;
        }
        return entry[0];
    }

    public void replace(String key, Object body) {
        entries.put(key, new Object[]{body, System.currentTimeMillis()});
    }

    public boolean remove(String key) {
        return key != null && entries.remove(key) != null;
    }
}
