/*
 * Keeps one in-memory MapCacheImpl per name in a concurrent map and creates it on first request.
 * Both getCache overloads share that map, so the requested generic types are not checked against
 * an existing cache.
 */
package com.welribex.framework.cache;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Map 实现的 cache
 */
public class MapCacheFactoryImpl implements CacheFactory {

    private Map<String, MapCacheImpl<?, ?>> pool = Maps.newConcurrentMap();

    @Override
    public Cache<Object, Object> getCache(String name) {
        // The lock makes lookup and insert one step, so two threads asking for a new name get the
        // same instance.
        synchronized (pool) {
            MapCacheImpl<Object, Object> cache = (MapCacheImpl<Object, Object>) pool.get(name);
            if (cache == null) {
                cache = new MapCacheImpl<Object, Object>();
                pool.put(name, cache);
            }
            return cache;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> Cache<K, V> getCache(String name, Class<K> keyType, Class<V> valueType) {
        synchronized (pool) {
            MapCacheImpl<K, V> cache = (MapCacheImpl<K, V>) pool.get(name);
            if (cache == null) {
                cache = new MapCacheImpl<K, V>();
                pool.put(name, cache);
            }
            return cache;
        }
    }

    @Override
    public Collection<Cache<?, ?>> allCaches() {
        // Not locked: the concurrent map lets the copy proceed while caches are being added.
        return new ArrayList<Cache<?, ?>>(pool.values());
    }

}
