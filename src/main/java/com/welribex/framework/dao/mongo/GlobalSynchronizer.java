/*
 * Shares per-entity last-modified timestamps between cluster nodes through the Global store. Local
 * writes call updateLastModified, which records the time in localLastModifiedMap and sets sync. A
 * task scheduled at a 100 ms fixed delay merges the local and global maps key by key, keeping the
 * larger timestamp. It runs when the "global-last-modified" stamp differs from lastModifiedTimes
 * or when sync is set. getLastModified reads only the global copy, so a local update becomes
 * visible there after the next merge. All state is static, so every instance in the JVM shares it.
 */
package com.welribex.framework.dao.mongo;

import com.welribex.framework.bean.DomainObject;
import com.welribex.framework.cluster.Global;
import com.welribex.framework.util.DomainObjectUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class GlobalSynchronizer {

    @Autowired
    protected Global global;

    private static volatile boolean sync = false;
    private static Map<String, Long> localLastModifiedMap = new ConcurrentHashMap<String, Long>();
    private static volatile Map<String, Long> globalLastModifiedMap = new ConcurrentHashMap<String, Long>();
    private static volatile long lastModifiedTimes = 0;

    @Scheduled(fixedDelay = 100)
    void checkSyncLastModified() {
        try {
            Long globalLastModifiedTimes = (Long) global.get("global-last-modified");
            if (globalLastModifiedTimes == null) {
                globalLastModifiedTimes = 0l;
            }

            // Nothing is done when no local change is flagged and the shared stamp equals the last
            // one seen.
            if (!sync && globalLastModifiedTimes == lastModifiedTimes) {
                return;
            }

            synchronizeLocalAndGlobal();

            // A newer shared stamp is adopted; otherwise this node publishes its own. For example,
            // a local stamp of 1000 against a shared 900 writes 1000.
            if (globalLastModifiedTimes > lastModifiedTimes) {
                lastModifiedTimes = globalLastModifiedTimes;
            } else {
                global.put("global-last-modified", lastModifiedTimes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public void synchronizeLocalAndGlobal() {
        Map<String, Long> shared = (Map<String, Long>) global.get("global-last-modified-map");
        // A copy of its own, so readers never see a map that is being filled elsewhere.
        globalLastModifiedMap = new ConcurrentHashMap<String, Long>(shared == null ? new HashMap<String, Long>() : shared);

        // Four cases: both maps empty does nothing, only local entries publishes them, only global
        // entries copies them locally, and both non-empty merges them below.
        if (globalLastModifiedMap.isEmpty() && localLastModifiedMap.isEmpty()) {
            return;
        } else if (globalLastModifiedMap.isEmpty() && !localLastModifiedMap.isEmpty()) {
            globalLastModifiedMap.putAll(localLastModifiedMap);
            global.put("global-last-modified-map", globalLastModifiedMap);
            return;
        } else if (!globalLastModifiedMap.isEmpty() && localLastModifiedMap.isEmpty()) {
            localLastModifiedMap.putAll(globalLastModifiedMap);
            return;
        }

        Map<String, Long> newMap = new HashMap<String, Long>();
        newMap.putAll(globalLastModifiedMap);
        newMap.putAll(localLastModifiedMap);

        // For example, global {a:5, b:7} and local {a:6} merge to {a:6, b:7}.
        for (String key : newMap.keySet()) {
            Long g = globalLastModifiedMap.get(key);
            Long l = localLastModifiedMap.get(key);
            if (g == l) {
                continue;
            } else {
                Long v = 0l;
                if (g == null && l != null) {
                    v = l;
                } else if (g != null && l == null) {
                    v = g;
                } else {
                    v = Math.max(g, l);
                }
                newMap.put(key, v);
            }
        }

        // putAll never removes keys, so both maps only gain or raise entries.
        localLastModifiedMap.putAll(newMap);
        globalLastModifiedMap.putAll(newMap);
        global.put("global-last-modified-map", globalLastModifiedMap);
    }

    public static long getLastModified(Class<? extends DomainObject> type) {
        // The key is the DAO's last-modified prefix followed by the entity name.
        String name = BaseMongoDBDaoSupport.DEFAULT_LASTMODIFIED_PREFIX + DomainObjectUtils.getEntityName(type);
        return getLastModified(name);
    }

    public static long getLastModified(String name) {
        Long l = globalLastModifiedMap.get(name);
        // Returns 0 for a name that has never been recorded or merged.
        return l == null ? 0 : l;
    }

    public static void updateLastModified(String name) {
        long lastModified =System.currentTimeMillis();
        localLastModifiedMap.put(name, lastModified);
        lastModifiedTimes = lastModified;

        sync = true;
    }

}
