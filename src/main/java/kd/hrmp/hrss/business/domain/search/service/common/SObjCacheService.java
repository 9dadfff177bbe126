/*
 * Process-local cache of values derived from search objects, such as their label field lists.
 * Keys are built by the callers from a LocalCacheMrg prefix and the search object id, so
 * LocalCacheMrg.clearSObjCache can evict every entry of one search object.
 */
package kd.hrmp.hrss.business.domain.search.service.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 搜索对象本地缓存
 */
public class SObjCacheService {

    private final Map<String, Object> cache = new ConcurrentHashMap<>(16);

    public static SObjCacheService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private static final SObjCacheService INSTANCE = new SObjCacheService();
    }

    /**
     * Returns the cached value cast to the caller's type, or null when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) cache.get(key);
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public void remove(String key) {
        cache.remove(key);
    }
}
