/*
 * Adapts a memcached client to Spring's Cache interface, mapping each Spring key to a memcached
 * key prefixed with the cache name and storing entries with no expiry. Its key format matches
 * DangaMemcachedCache, so the same name and key reach the same memcached entry.
 */
package com.welribex.framework.cache;

import com.whalin.MemCached.MemCachedClient;

import java.util.Date;

import org.springframework.cache.support.SimpleValueWrapper;

/**
 * memcached cache
 */
public class MemcachedCache implements org.springframework.cache.Cache {
    private MemCachedClient client;
    private String name;
    /**
     * One shared expiry date passed with every put; time 0 tells memcached never to expire the entry.
     */
    public static final Date EXPIRY = new Date(0);

    public MemcachedCache(String name, MemCachedClient client) {
        this.name = name;
        this.client = client;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Object getNativeCache() {
        return this.client;
    }

    @Override
    public ValueWrapper get(Object key) {
        Object value = client.get(toCacheKey(key));
        // A missing entry gives null, which Spring reads as a cache miss.
        return (value != null ? new SimpleValueWrapper(value) : null);
    }

    @Override
    public void put(Object key, Object value) {
        client.set(toCacheKey(key), value, EXPIRY);
    }

    @Override
    public void evict(Object key) {
        client.delete(toCacheKey(key));
    }

    @Override
    public void clear() {
        client.flushAll();
    }

    public void setClient(MemCachedClient client) {
        this.client = client;
    }

    public MemCachedClient getClient() {
        return client;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toCacheKey(Object key) {
        // Name "books" and key 3 give "___cache.books.3"; after setName, later calls address keys
        // under the new prefix.
        return "___cache." + name + "." + String.valueOf(key);
    }
}
