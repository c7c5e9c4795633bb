package com.welribex.memcached;

import java.io.IOException;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

/**
 * The whalin (Danga) memcached client, on one socket pool over the configured servers.
 */
public class DangaMemcachedClientSource {
    private static final String POOL_NAME = "memcached.clientSource";

    private String servers = "127.0.0.1:11211";

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    private MemCachedClient client = null;

    /**
     * Built once on first call and then reused, like SpyMemcachedClientSource.
     */
    public synchronized MemCachedClient getMemCachedClient() throws IOException {
        if (client == null) {
            // One pool per server list, so sources on other servers do not share it.
            String poolName = POOL_NAME + "." + servers;
            SockIOPool pool = SockIOPool.getInstance(poolName);
            pool.setServers(servers.split(","));
            pool.initialize();
            client = new MemCachedClient(poolName);
        }
        return client;
    }
}
