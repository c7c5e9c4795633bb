/*
 * Stores each entry in memcached under a key built from the cache name and the entry key. It also
 * keeps a separate index that maps each entry key to the time of its last put, and keys, isIn,
 * getSize and clear read that index. Put, remove and clear change the item first and then rewrite
 * the index, all while holding the object's monitor. Because of that lock, two writers in this JVM
 * cannot overwrite each other's index changes; reads take no lock.
 */
package com.welribex.framework.cache;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import net.spy.memcached.MemcachedClient;

/**
 * memcached cache on spymemcached, kept like DangaMemcachedCache: keys prefixed with the cache name
 * and an index of the keys under "___cache.<name>.all.map", rewritten under a lock on the cache.
 * Every write waits for the server.
 */
public class SpyMemcachedCache<K, V> implements Cache<K, V> {

    private MemcachedClient client;
    private String name;

    public SpyMemcachedCache(String name, MemcachedClient client) {
        this.name = name;
        this.client = client;
    }

    public String getCacheKey(Object key) {
        // For example, the name "users" and key 42 give "___cache.users.42"; the index lives at
        // the key "all.map", built by this same method.
        return "___cache." + name + "." + String.valueOf(key);
    }

    /**
     * Blocks until the server answers; an interrupted or failed wait becomes an
     * IllegalStateException.
     */
    private void await(Future<Boolean> future) {
        try {
            future.get();
        } catch (Exception e) {
            throw new IllegalStateException("memcached write failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    protected Map<K, Long> getCacheMap() {
        Map<K, Long> map = (Map<K, Long>) client.get(getCacheKey("all.map"));
        // With no stored index the result is a new empty map, so the first put starts the index.
        return map == null ? Maps.<K, Long>newConcurrentMap() : map;
    }

    protected void saveCacheMap(Map<K, Long> map) {
        // An expiry of 0 is passed, so the index does not expire on the server.
        await(client.set(getCacheKey("all.map"), 0, map));
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        return (V) client.get(getCacheKey(key));
    }

    @Override
    public synchronized void put(K key, V value) {
        await(client.set(getCacheKey(key), 0, value));
        Map<K, Long> map = getCacheMap();
        // The value is the put time in milliseconds; the code here only reads the index's keys.
        map.put(key, System.currentTimeMillis());
        saveCacheMap(map);
    }

    @Override
    public synchronized void remove(K key) {
        await(client.delete(getCacheKey(key)));
        Map<K, Long> map = getCacheMap();
        map.remove(key);
        saveCacheMap(map);
    }

    @Override
    public Collection<K> keys() {
        return getCacheMap().keySet();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<V> values() {
        List<String> keys = new ArrayList<String>();
        for (K key : keys()) {
            keys.add(getCacheKey(key));
        }
        List<V> values = new ArrayList<V>();
        // One bulk fetch covers all keys, and items no longer on the server are left out, so the
        // result can be shorter than keys().
        Map<String, Object> found = client.getBulk(keys);
        for (String key : keys) {
            if (found.containsKey(key)) {
                values.add((V) found.get(key));
            }
        }
        return values;
    }

    @Override
    public boolean isIn(K key) {
        return getCacheMap().containsKey(key);
    }

    @Override
    public int getSize() {
        return getCacheMap().size();
    }

    @Override
    public synchronized void clear() {
        Map<K, Long> map = getCacheMap();
        // Each item is deleted and awaited one by one, and only then is the index emptied and
        // saved.
        for (K key : map.keySet()) {
            await(client.delete(getCacheKey(key)));
        }
        map.clear();
        saveCacheMap(map);
    }
}
