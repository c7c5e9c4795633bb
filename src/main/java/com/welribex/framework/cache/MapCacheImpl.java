/*
 * A Cache held in a Guava concurrent map, so calls from several threads need no outer lock.
 * Entries stay until they are removed or cleared, because nothing here expires them.
 */
package com.welribex.framework.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import com.google.common.collect.Maps;

/**
 * In-memory cache on a concurrent map; keys() and values() are copies.
 */
public class MapCacheImpl<K, V> implements Cache<K, V> {

    private final Map<K, V> map = Maps.newConcurrentMap();

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public void put(K key, V value) {
        // The concurrent map rejects null keys and null values with a NullPointerException.
        map.put(key, value);
    }

    @Override
    public void remove(K key) {
        map.remove(key);
    }

    @Override
    public Collection<K> keys() {
        // The copy is a snapshot, so puts and removes made while a caller iterates it do not
        // affect that caller.
        return new ArrayList<K>(map.keySet());
    }

    @Override
    public Collection<V> values() {
        return new ArrayList<V>(map.values());
    }

    @Override
    public boolean isIn(K key) {
        return map.containsKey(key);
    }

    @Override
    public int getSize() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }
}
