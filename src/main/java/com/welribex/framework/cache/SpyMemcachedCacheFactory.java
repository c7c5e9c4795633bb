/*
 * Creates one SpyMemcachedCache per name with a client from the autowired client source, and pools
 * it so repeated requests for a name return the same instance. Both overloads share the pool,
 * locked on the map itself, so the requested generic types are only cast and a cache made under
 * one pair of types comes back under any other.
 */
package com.welribex.framework.cache;

import com.welribex.memcached.SpyMemcachedClientSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.spy.memcached.MemcachedClient;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * SpyMemcached 实现
 */
public class SpyMemcachedCacheFactory implements CacheFactory {

    @Autowired
    private SpyMemcachedClientSource clientSource;

    /**
     * Plain HashMap, guarded by synchronized (pool) in each method that touches it.
     */
    private Map<String, SpyMemcachedCache<?, ?>> pool = new HashMap<String, SpyMemcachedCache<?, ?>>();


    @Override
    public Cache<Object, Object> getCache(String name) {
        synchronized (pool) {
            SpyMemcachedCache<Object, Object> cache = (SpyMemcachedCache<Object, Object>) pool.get(name);
            if (cache == null) {
                try {
                    MemcachedClient client = clientSource.getMemcachedClient();
                    cache = new SpyMemcachedCache<Object, Object>(name, client);
                    pool.put(name, cache);
                } catch (IOException e) {
                    // When no client can be had, the stack trace is printed and null returned;
                    // nothing is pooled, so a later call for that name tries again.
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
            SpyMemcachedCache<K, V> cache = (SpyMemcachedCache<K, V>) pool.get(name);
            if (cache == null) {
                try {
                    MemcachedClient client = clientSource.getMemcachedClient();
                    cache = new SpyMemcachedCache<K, V>(name, client);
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
            // Copied under the lock, so callers get a snapshot they can iterate while caches are
            // being added.
            return new ArrayList<Cache<?, ?>>(pool.values());
        }
    }
}
