package com.welribex.framework.cache;

import java.util.Collection;

/**
 * 缓存工厂
 */
public interface CacheFactory {

    /**
     * 获取cache
     *
     * @param name
     * @return
     */
    public Cache<Object, Object> getCache(String name);

    /**
     * 获取cache
     *
     * @param name
     * @param keyType
     * @param valueType
     * @return
     */
    public <K, V> Cache<K, V> getCache(String name, Class<K> keyType, Class<V> valueType);

    /**
     * 获取所有的
     *
     * @return
     */
    public Collection<Cache<?, ?>> allCaches();

}
