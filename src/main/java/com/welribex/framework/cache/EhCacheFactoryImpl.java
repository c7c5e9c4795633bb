/*
 * Wraps caches of an autowired Ehcache CacheManager in EhCacheImpl, building a new wrapper on
 * every call instead of pooling them.
 */
package com.welribex.framework.cache;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.CacheManager;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Ehcache 实现
 */
public class EhCacheFactoryImpl implements CacheFactory {

    @Autowired
    private CacheManager cacheManager;

    @Override
    public Cache<Object, Object> getCache(String name) {
        // Unlike the typed overload, this one does not add a missing cache, so the name must
        // already be known to the manager.
        net.sf.ehcache.Cache ehcache = cacheManager.getCache(name);
        return new EhCacheImpl<Object, Object>(ehcache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> Cache<K, V> getCache(String name, Class<K> keyType, Class<V> valueType) {
        if (!cacheManager.cacheExists(name)) {
            // Ehcache adds a cache by name using the manager's default cache settings.
            cacheManager.addCache(name);
        }

        net.sf.ehcache.Cache ehcache = cacheManager.getCache(name);
        return new EhCacheImpl<K, V>(ehcache);
    }

    @Override
    public List<Cache<?, ?>> allCaches() {
        List<Cache<?, ?>> list = new ArrayList<Cache<?, ?>>();
        for (String name : cacheManager.getCacheNames()) {
            if (cacheManager.cacheExists(name)) {
                net.sf.ehcache.Cache ehcache = cacheManager.getCache(name);
                list.add(new EhCacheImpl(ehcache));
            }
        }
        return list;
    }
}
