/*
 * Forwards each request to a factory bound to the calling thread, and returns null when the thread
 * has none. A thread binds one with initCacheFactory before use and unbinds it with
 * destroyCacheFactory. Because the thread-local is static, every instance sees the same binding
 * for a given thread.
 */
package com.welribex.framework.cache;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 线程缓存
 */
public class ThreadCacheFactory implements CacheFactory {

    static Log log = LogFactory.getLog(ThreadCacheFactory.class);

    /**
     * On pooled threads a bound factory stays until destroyCacheFactory removes it, so a later
     * task running on the same thread would still see it.
     */
    static ThreadLocal<CacheFactory> tl = new ThreadLocal<CacheFactory>();

    static CacheFactory noCacheFactory = new NoneCacheFactory();

    public static void initCacheFactory(CacheFactory cacheFactory) {
        log.debug("Init cache factoy for thread:" + Thread.currentThread());
        tl.set(cacheFactory);
    }

    public static void destroyCacheFactory() {
        log.debug("Destroy cache factoy for thread:" + Thread.currentThread());
        tl.remove();
    }

    @Override
    public Cache<Object, Object> getCache(String name) {
        CacheFactory cacheFactory = tl.get();
        if (cacheFactory != null) {
            return cacheFactory.getCache(name);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> Cache<K, V> getCache(String name, Class<K> keyType, Class<V> valueType) {
        CacheFactory cacheFactory = tl.get();
        if (cacheFactory != null) {
            return  cacheFactory.getCache(name, keyType, valueType);
        }

        return null;
    }


    @Override
    public Collection<Cache<?, ?>> allCaches() {
        CacheFactory cacheFactory = tl.get();
        if (cacheFactory != null) {
            return cacheFactory.allCaches();
        }

        return null;
    }
}
