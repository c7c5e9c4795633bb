/*
 * Adapts one Ehcache cache to the framework's Cache interface. Put wraps each key and value in an
 * Element, and get unwraps it again.
 */
package com.welribex.framework.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.ehcache.Element;

/**
 * Cache over one Ehcache cache.
 */
public class EhCacheImpl<K, V> implements Cache<K, V> {

    private final net.sf.ehcache.Cache cache;

    public EhCacheImpl(net.sf.ehcache.Cache cache) {
        this.cache = cache;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        // An absent key gives a null Element, which is returned as null.
        Element element = cache.get(key);
        return element == null ? null : (V) element.getObjectValue();
    }

    @Override
    public void put(K key, V value) {
        cache.put(new Element(key, value));
    }

    @Override
    public void remove(K key) {
        cache.remove(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<K> keys() {
        // The raw key list from Ehcache is returned with an unchecked cast to K.
        return cache.getKeys();
    }

    @Override
    public Collection<V> values() {
        List<V> values = new ArrayList<V>();
        // Each key is looked up again, so an entry that has left the cache between keys() and
        // get() is skipped, not added as null.
        for (K key : keys()) {
            V value = get(key);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    @Override
    public boolean isIn(K key) {
        return cache.isKeyInCache(key);
    }

    @Override
    public int getSize() {
        return cache.getSize();
    }

    @Override
    public void clear() {
        cache.removeAll();
    }
}
