/*
 * Lazily builds a single spymemcached client from a comma-separated host:port list and returns
 * that same instance on every later call; changing servers after the first call does not affect
 * the existing client.
 */
package com.welribex.memcached;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import net.spy.memcached.MemcachedClient;

public class SpyMemcachedClientSource {
    private String servers = "127.0.0.1:11211";

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    private MemcachedClient client = null;

    /**
     * Synchronized so concurrent first calls create only one client.
     */
    public synchronized MemcachedClient getMemcachedClient() throws IOException {
        if (client == null) {
            String[] addresses = servers.split(",");
            List<InetSocketAddress> socketAddresses = new ArrayList<>();
            for (String address : addresses) {
                String[] ipAndPort = address.split(":");
                String ip = ipAndPort[0];
                // An entry without a colon throws ArrayIndexOutOfBoundsException and a non-numeric
                // port throws NumberFormatException, leaving client null.
                int port = Integer.parseInt(ipAndPort[1], 10);
                socketAddresses.add(new InetSocketAddress(ip, port));
            }
            if (socketAddresses.size() == 1) {
                client = new MemcachedClient(socketAddresses.get(0));
            } else {
                client = new MemcachedClient(socketAddresses);
            }
        }
        return client;
    }
}
