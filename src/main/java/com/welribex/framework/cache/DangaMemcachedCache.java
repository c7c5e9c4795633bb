/*
 * Stores values in memcached under keys prefixed with the cache name, and keeps one more memcached
 * entry holding an index map from each key to the time it was last put. put, remove and clear
 * update both the value and the index, while keys, isIn and getSize read only the index and values
 * fetches every indexed key in one multi-get. Because the index comes back from memcached as a
 * deserialized copy, each change reads it, edits it and writes it back.
 */
package com.welribex.framework.cache;

import com.whalin.MemCached.MemCachedClient;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Danga实现的 memcached 缓存
 */
public class DangaMemcachedCache<K, V> implements Cache<K, V> {

    private MemCachedClient client;
    private String name;

    public DangaMemcachedCache(String name, MemCachedClient client) {
        this.name = name;
        this.client = client;
    }

    /**
     * Builds the memcached key: name "user" and key 7 give "___cache.user.7". The index lives at
     * "___cache.user.all.map", so a key whose string form is "all.map" addresses that same entry.
     */
    public String getCacheKey(Object key) {
        return "___cache." + name + "." + String.valueOf(key);
    }

    protected Map<K, Long> getCacheMap() {
        String cacheName = getCacheKey("all.map");
        // Memcached hands back a deserialized copy, so edits to this map take effect only once
        // saveCacheMap writes it back.
        Map<K, Long> map = (Map<K, Long>) client.get(cacheName);
        if (map == null) {
            map = Maps.newConcurrentMap();
            client.set(cacheName, map);
        }
        return map;
    }

    protected void saveCacheMap(Map<K, Long> map) {
        // replace stores only when the entry already exists, which getCacheMap sets up just before
        // each save.
        client.replace(getCacheKey("all.map"), map);
    }

    @Override
    public V get(K key) {
        return (V) client.get(getCacheKey(key));
    }

    /**
     * The lock keeps the read, edit and write of the index in order for this instance only; other
     * instances or processes using the same name are not covered by it.
     */
    @Override
    public synchronized void put(K key, V value) {
        client.set(getCacheKey(key), value);
        Map<K, Long> map = getCacheMap();
        map.put(key, System.currentTimeMillis());
        saveCacheMap(map);
    }

    @Override
    public synchronized void clear() {
        Map<K, Long> map = getCacheMap();
        for (K key : map.keySet()) {
            client.delete(getCacheKey(key));
        }
        map.clear();
        saveCacheMap(map);
    }

    @Override
    public synchronized void remove(K key) {
        client.delete(getCacheKey(key));
        Map<K, Long> map = getCacheMap();
        map.remove(key);
        saveCacheMap(map);
    }

    @Override
    public int getSize() {
        // Counts come from the index, not from which values memcached still holds.
        return getCacheMap().size();
    }

    @Override
    public boolean isIn(K key) {
        return getCacheMap().containsKey(key);
    }

    @Override
    public Collection<K> keys() {
        return getCacheMap().keySet();
    }

    @Override
    public Collection<V> values() {
        List<V> list = new ArrayList<V>();
        Map<K, Long> map = getCacheMap();
        // Index keys, of any type, are turned into full memcached keys.
        Object[] ids = map.keySet().toArray();
        String[] keys = new String[ids.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = getCacheKey(ids[i]);
        }
        if (keys != null && keys.length > 0) {
            Object[] objArray = client.getMultiArray(keys);
            if (objArray != null && objArray.length > 0)
                for (Object object : objArray) {
                    list.add((V) object);
                }
        }
        return list;
    }

}
