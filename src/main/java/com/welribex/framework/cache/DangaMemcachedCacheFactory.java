/*
 * Creates one DangaMemcachedCache per name on a client from the injected client source, and pools
 * it so later requests for that name return the same instance. Both getCache overloads share the
 * pool under a lock on it, so a cache first made through one overload comes back from the other;
 * the key and value types are only cast, never checked.
 */
package com.welribex.framework.cache;

import com.whalin.MemCached.MemCachedClient;
import com.welribex.memcached.DangaMemcachedClientSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

/**
 * Danga 实现的 memcachedFactory
 */
public class DangaMemcachedCacheFactory implements CacheFactory {

    @Resource(name = "memcached.clientSource")
    private DangaMemcachedClientSource clientSource;

    /**
     * Plain HashMap, so each read and write of it happens inside synchronized (pool).
     */
    private Map<String, DangaMemcachedCache<?, ?>> pool = new HashMap<String, DangaMemcachedCache<?, ?>>();


    @Override
    public Cache<Object, Object> getCache(String name) {
        synchronized (pool) {
            DangaMemcachedCache<Object, Object> cache = (DangaMemcachedCache<Object, Object>) pool.get(name);
            if (cache == null) {
                try {
                    MemCachedClient client = clientSource.getMemCachedClient();
                    cache = new DangaMemcachedCache<Object, Object>(name, client);
                    pool.put(name, cache);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return cache;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> Cache<K, V> getCache(String name, Class<K> keyType, Class<V> valueType) {
        synchronized (pool) {
            DangaMemcachedCache<K, V> cache = (DangaMemcachedCache<K, V>) pool.get(name);
            if (cache == null) {
                try {
                    MemCachedClient client = clientSource.getMemCachedClient();
                    cache = new DangaMemcachedCache<K, V>(name, client);
                    pool.put(name, cache);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return cache;
        }
    }

    @Override
    public Collection<Cache<?, ?>> allCaches() {
        synchronized (pool) {
            // Copied under the lock, so callers get a snapshot they can iterate while other
            // threads add caches.
            return new ArrayList<Cache<?, ?>>(pool.values());
        }
    }
}
