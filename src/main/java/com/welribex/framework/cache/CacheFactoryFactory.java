/*
 * Holds two cache factories, injected by resource name as a global and a local one, and hands each
 * out unchanged through its getter.
 */
package com.welribex.framework.cache;

import javax.annotation.Resource;

/**
 * 获取实际的 cacheFactory
 */
public class CacheFactoryFactory {

    @Resource(name = "global.cacheFactory")
    private CacheFactory globalCacheFactory;

    @Resource(name = "local.cacheFactory")
    private CacheFactory localCacheFactory;

    public CacheFactory getGlobalCacheFactory() {
        return globalCacheFactory;
    }

    public CacheFactory getLocalCacheFactory() {
        return localCacheFactory;
    }

}
