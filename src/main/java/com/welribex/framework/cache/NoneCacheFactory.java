/*
 * A CacheFactory that turns caching off: both lookups return null for any name, and allCaches
 * returns a new empty list on each call.
 */
package com.welribex.framework.cache;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The factory of no cache: every lookup gives null.
 */
public class NoneCacheFactory implements CacheFactory {

    @Override
    public Cache<Object, Object> getCache(String name) {
        return null;
    }

    @Override
    public <K, V> Cache<K, V> getCache(String name, Class<K> keyType, Class<V> valueType) {
        return null;
    }

    @Override
    public Collection<Cache<?, ?>> allCaches() {
        return new ArrayList<Cache<?, ?>>();
    }
}
