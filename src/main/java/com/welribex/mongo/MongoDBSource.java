/*
 * Holds a comma-separated host:port list and a database name, set as bean properties, and turns
 * them into one lazily built MongoClient. The first getDB call parses the list and builds the
 * client. Every later call returns the named database from that same client, so a later change to
 * servers does not reach it.
 */
package com.welribex.mongo;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

/**
 * The MongoDB database the DAOs use: "host:port,..." servers and a database name.
 */
public class MongoDBSource {
    private String servers = "127.0.0.1:27017";
    private String database;

    public String getServers() {
        return servers;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    private MongoClient client = null;

    /**
     * The client is opened on first use and then reused.
     */
    public synchronized DB getDB() {
        // The method is synchronized, so concurrent first calls build a single client.
        if (client == null) {
            List<ServerAddress> addresses = new ArrayList<ServerAddress>();
            try {
                for (String address : servers.split(",")) {
                    String[] hostAndPort = address.split(":");
                    // Each entry must be host:port, for example "db1:27018" gives host db1 and
                    // port 27018, parsed in base 10.
                    addresses.add(new ServerAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1], 10)));
                }
            } catch (UnknownHostException e) {
                throw new IllegalStateException("unknown mongodb host in " + servers, e);
            }
            // A single address uses the single-server constructor; two or more go to the list
            // constructor.
            client = addresses.size() == 1 ? new MongoClient(addresses.get(0)) : new MongoClient(addresses);
        }
        return client.getDB(database);
    }
}
