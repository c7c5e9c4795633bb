package com.welribex.framework.cache;

import java.util.Collection;

/**
 * 缓存
 *
 * @param <K>
 * @param <V>
 */
public interface Cache<K, V> {
    /**
     * 获取单个元素
     *
     * @param key
     * @return
     */
    public V get(K key);

    /**
     * set
     *
     * @param key
     * @param value
     */
    public void put(K key, V value);

    /**
     * del
     *
     * @param key
     */
    public void remove(K key);

    /**
     * 所有的key
     *
     * @return
     */
    public Collection<K> keys();

    /**
     * 所有的value
     *
     * @return
     */
    public Collection<V> values();

    /**
     * 判断主键是否存在
     *
     * @param key
     * @return
     */
    public boolean isIn(K key);

    /**
     * 获取 cache 大小
     *
     * @return
     */
    public int getSize();

    /**
     * 清除所有的
     */
    public void clear();

}
