/*
 * Adds an in-memory cache of entities, keyed by primary key, on top of BaseMongoDBDaoSupport.
 * loadObject adds entities one at a time. findAll loads every entity, sets the cachedAll flag, and
 * then answers from memory until the cache is cleared. Whenever checkExpired reports expiry, this
 * class's override empties the cache. Queries with a PredicateCondition are evaluated in memory
 * over findAll; other conditions go to the database.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.bean.DomainObject;
import com.welribex.framework.dao.util.Condition;
import com.welribex.framework.dao.util.PaginationSupport;
import com.welribex.framework.dao.util.PredicateCondition;
import com.welribex.framework.dao.util.Range;
import com.welribex.framework.dao.util.Sorter;
import com.welribex.framework.util.BeanUtils;
import com.welribex.framework.util.PageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class CachedMongoDBDaoSupport<T extends DomainObject> extends BaseMongoDBDaoSupport<T> {

    public CachedMongoDBDaoSupport() {
        super();
    }

    public CachedMongoDBDaoSupport(Class<T> entityClass) {
        super(entityClass);
    }

    /**
     * The stored objects are the same instances returned to callers, so a caller that changes a
     * returned entity changes the cached one.
     */
    private final ConcurrentMap<String, T> map = new ConcurrentHashMap<String, T>();

    public synchronized T loadObject(String id) {
        if (id == null) {
            return null;
        }
        // Expiry is checked before the lookup so that an entry from an expired cache is never
        // returned.
        checkExpired();
        T t = map.get(id);
        if (t == null) {
            t = super.loadObject(id);
            if (t != null) {
                // The key is taken from the loaded entity rather than from the id argument.
                map.put(getEntityPK(t), t);
            }
        }
        return t;
    }

    public synchronized void deleteObject(String id) {
        // The database delete runs first; if it throws, the cache entry stays.
        super.deleteObject(id);
        map.remove(id);
    }

    public synchronized void deleteObject(T entity) {
        super.deleteObject(entity);
        map.remove(getEntityPK(entity));
    }

    public synchronized List<T> findAll() {
        // The cache is reloaded when it has expired or has never been fully loaded, and it is
        // cleared first so that deleted documents drop out. loadObject alone never sets cachedAll,
        // so single loads do not let findAll skip the database.
        if (checkExpired() || !isCachedAll()) {
            map.clear();
            List<T> all = super.findAll();
            for (T t : all) {
                map.put(getEntityPK(t), t);
            }
            setCachedAll(true);
            return all;
        } else {
            // A new list is built on each call, so callers cannot change which entities are
            // cached, although the elements are shared.
            return new ArrayList<T>(map.values());
        }
    }

    @Override
    public synchronized boolean checkExpired() {
        boolean expired = super.checkExpired();
        if (expired) {
            clearCache();
        }
        return expired;
    }

    /**
     * Set to true only after a full findAll; reset by clearCache.
     */
    private boolean cachedAll = false;
    protected void setCachedAll(boolean cached) {
        this.cachedAll = cached;
    }
    protected boolean isCachedAll() {
        return cachedAll;
    }

    public synchronized void clearCache() {
        setCachedAll(false);
        map.clear();
    }

    @Override
    public List<T> findByProperty(final String propName, final Object propValue) {
        // Filters all entities in memory with equals. A null propValue matches only entities whose
        // property is null.
        return PageUtils.getList(findAll(), new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                Object value = BeanUtils.getValue(object, propName);
                return propValue == null ? value == null : propValue.equals(value);
            }
        });
    }

    @Override
    public List<T> findAllByCondition(final Condition condition) {
        if (condition instanceof PredicateCondition) {
            return PageUtils.getList(findAll(), (PredicateCondition) condition);
        } else {
            return super.findAllByCondition(condition);
        }
    }

    @Override
    public List<T> findAllByCondition(Condition condition, Sorter sorter) {
        if (condition instanceof PredicateCondition) {
            return PageUtils.getList(findAll(), (PredicateCondition) condition, sorter);
        } else {
            return super.findAllByCondition(condition, sorter);
        }
    }

    @Override
    public PaginationSupport<T> findByCondition(Condition condition, Range range, Sorter sorter) {
        if (condition instanceof PredicateCondition) {
            return PageUtils.getPaginationSupport(findAll(), (PredicateCondition) condition, range, sorter);
        } else {
            return super.findByCondition(condition, range, sorter);
        }
    }

    @Override
    public int countByCondition(Condition condition) {
        if (condition instanceof PredicateCondition) {
            // Counts the matching entities in memory rather than asking the database.
            return CollectionUtils.select(findAll(), (PredicateCondition) condition).size();
        } else {
            return super.countByCondition(condition);
        }
    }

}
