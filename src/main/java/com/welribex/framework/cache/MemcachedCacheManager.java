/*
 * Spring cache manager that builds a MemcachedCache for any requested name on demand, with all of
 * them sharing one autowired client.
 */
package com.welribex.framework.cache;

import com.whalin.MemCached.MemCachedClient;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.support.AbstractCacheManager;

public class MemcachedCacheManager extends AbstractCacheManager {
    @Autowired
    private MemCachedClient client;

    public MemCachedClient getClient() {
        return client;
    }

    public void setClient(MemCachedClient client) {
        this.client = client;
    }

    @Override
    protected Collection<? extends org.springframework.cache.Cache> loadCaches() {
        // Goes through getCache for each name already registered, so every entry in the result is
        // a MemcachedCache on the shared client.
        Collection<String> names = getCacheNames();
        Collection<org.springframework.cache.Cache> caches = new LinkedHashSet<org.springframework.cache.Cache>(names.size());
        for (String name : names) {
            caches.add(getCache(name));
        }
        return caches;
    }

    @Override
    public org.springframework.cache.Cache getCache(String name) {
        org.springframework.cache.Cache cache = super.getCache(name);
        // An unknown name gets a new cache, registered through addCache so later lookups through
        // super.getCache return that same instance.
        if (cache == null) {
            cache = new MemcachedCache(name, client);
            addCache(cache);
        }
        return cache;
    }
}
