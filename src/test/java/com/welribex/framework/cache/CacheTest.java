package com.welribex.framework.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welribex.framework.util.UUID;
import com.welribex.memcached.DangaMemcachedClientSource;
import com.welribex.memcached.SpyMemcachedClientSource;
import com.whalin.MemCached.MemCachedClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

public class CacheTest {
    static final String SERVERS = System.getProperty("memcached.servers", "127.0.0.1:11211");

    @Configuration
    public static class Config {
        @Bean(name = "memcached.clientSource")
        public DangaMemcachedClientSource dangaClientSource() {
            DangaMemcachedClientSource source = new DangaMemcachedClientSource();
            source.setServers(SERVERS);
            return source;
        }

        @Bean
        public SpyMemcachedClientSource spyClientSource() {
            SpyMemcachedClientSource source = new SpyMemcachedClientSource();
            source.setServers(SERVERS);
            return source;
        }

        @Bean
        public MemCachedClient memCachedClient() throws IOException {
            // Inside a @Configuration class, calling dangaClientSource() returns the context's
            // singleton, so this client comes from the same source bean the context holds.
            return dangaClientSource().getMemCachedClient();
        }

        @Bean
        public net.sf.ehcache.CacheManager ehcacheManager() {
            return net.sf.ehcache.CacheManager.create();
        }

        /**
         * These two bean names are what cacheFactoryFactoryGetsBothFactoriesByName expects
         * CacheFactoryFactory to resolve.
         */
        @Bean(name = "global.cacheFactory")
        public CacheFactory globalCacheFactory() {
            return new SpyMemcachedCacheFactory();
        }

        @Bean(name = "local.cacheFactory")
        public CacheFactory localCacheFactory() {
            return new MapCacheFactoryImpl();
        }

        @Bean
        public DangaMemcachedCacheFactory dangaCacheFactory() {
            return new DangaMemcachedCacheFactory();
        }

        @Bean
        public EhCacheFactoryImpl ehCacheFactory() {
            return new EhCacheFactoryImpl();
        }

        @Bean
        public CacheFactoryFactory cacheFactoryFactory() {
            return new CacheFactoryFactory();
        }

        @Bean
        public MemcachedCacheManager cacheManager() {
            return new MemcachedCacheManager();
        }
    }

    static final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class);

    @AfterClass
    public static void close() {
        context.close();
    }

    /** The Cache contract on a new name of the factory. */
    private void checkFactory(CacheFactory factory) {
        // A random suffix gives every run and every factory a new name, so entries left in
        // memcached by earlier runs cannot change the sizes asserted below.
        String name = "test" + UUID.generateUUID();
        Cache<String, Object> cache = factory.getCache(name, String.class, Object.class);
        cache.put("a", 1);
        cache.put("b", "two");
        assertEquals(1, cache.get("a"));
        assertTrue(cache.isIn("a"));
        assertFalse(cache.isIn("z"));
        assertEquals(2, cache.getSize());
        assertEquals(new HashSet<Object>(Arrays.asList("a", "b")), new HashSet<Object>(cache.keys()));
        assertEquals(new HashSet<Object>(Arrays.asList(1, "two")), new HashSet<Object>(cache.values()));
        cache.remove("a");
        assertNull(cache.get("a"));
        assertEquals(1, cache.getSize());
        // A second lookup by name alone must reach the same stored entries, not a new empty cache.
        assertEquals("two", factory.getCache(name).get("b"));
        cache.clear();
        assertEquals(0, cache.getSize());
        // A fresh lookup after clear must also see nothing, so clear empties the store and not
        // only this handle.
        assertNull(factory.getCache(name).get("b"));
    }

    @Test
    public void mapCacheFactory() {
        checkFactory(context.getBean(MapCacheFactoryImpl.class));
    }

    @Test
    public void ehCacheFactory() {
        checkFactory(context.getBean(EhCacheFactoryImpl.class));
    }

    @Test
    public void spyMemcachedCacheFactory() {
        checkFactory(context.getBean(SpyMemcachedCacheFactory.class));
    }

    @Test
    public void dangaMemcachedCacheFactory() {
        checkFactory(context.getBean(DangaMemcachedCacheFactory.class));
    }

    @Test
    public void memcachedCachesTakeNumberKeysFromManyThreads() throws Exception {
        // Both memcached-backed factories run the same concurrent check, each on its own random
        // cache name.
        for (CacheFactory factory : new CacheFactory[] { context.getBean(DangaMemcachedCacheFactory.class), context.getBean(SpyMemcachedCacheFactory.class) }) {
            takeNumberKeysFromManyThreads(factory.getCache("numbers" + UUID.generateUUID(), Integer.class, String.class));
        }
    }

    private void takeNumberKeysFromManyThreads(final Cache<Integer, String> cache) throws Exception {
        // Eight threads each put one distinct key from 0 to 7, so a put lost under concurrency
        // shows up as a size below 8.
        Thread[] threads = new Thread[8];
        for (int i = 0; i < threads.length; i++) {
            final int key = i;
            threads[i] = new Thread() {
                public void run() {
                    cache.put(key, "v" + key);
                }
            };
            threads[i].start();
        }
        for (Thread thread : threads) {
            // join waits for every put to finish before the assertions read the cache.
            thread.join();
        }
        assertEquals(8, cache.getSize());
        assertTrue(cache.isIn(3));
        assertTrue(cache.values().contains("v3"));
    }

    @Test
    public void cacheFactoryFactoryGetsBothFactoriesByName() {
        CacheFactoryFactory factories = context.getBean(CacheFactoryFactory.class);
        assertSame(context.getBean("global.cacheFactory"), factories.getGlobalCacheFactory());
        assertSame(context.getBean("local.cacheFactory"), factories.getLocalCacheFactory());
    }

    @Test
    public void threadCacheFactoryAnswersFromTheFactoryOfThisThread() throws Exception {
        MapCacheFactoryImpl bound = new MapCacheFactoryImpl();
        final ThreadCacheFactory threadCacheFactory = new ThreadCacheFactory();
        // The map factory is bound for the calling thread only. The same ThreadCacheFactory
        // instance then answers with that factory's caches here, with null on a thread that bound
        // nothing, and with null again after destroyCacheFactory.
        ThreadCacheFactory.initCacheFactory(bound);
        try {
            assertSame(bound.getCache("c"), threadCacheFactory.getCache("c"));
            assertEquals(1, threadCacheFactory.allCaches().size());
            // A one-element array lets the anonymous thread hand back its result, and "unset"
            // tells a missing assignment apart from a null answer.
            final Object[] other = new Object[] { "unset" };
            Thread thread = new Thread() {
                public void run() {
                    other[0] = threadCacheFactory.getCache("c");
                }
            };
            thread.start();
            thread.join();
            assertNull(other[0]);
        } finally {
            // Unbinding in finally runs even when an assertion fails, so the binding does not stay
            // on this thread for later tests.
            ThreadCacheFactory.destroyCacheFactory();
        }
        assertNull(threadCacheFactory.getCache("c"));
    }

    /** What memcached itself holds under the key, read over a socket of its own. */
    private static String rawGet(String key) throws IOException {
        // Only the first server in the list is queried, and its entry must carry a port.
        String[] hostAndPort = SERVERS.split(",")[0].split(":");
        Socket socket = new Socket(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
        try {
            OutputStream out = socket.getOutputStream();
            // In the memcached text protocol, "get key" answers with a VALUE line and the data
            // followed by END, or with END alone when the key is missing.
            out.write(("get " + key + "\r\n").getBytes("UTF-8"));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder answer = new StringBuilder();
            // The answer's length is not known beforehand, so bytes are read one at a time until
            // the text ends with the END line.
            while (!answer.toString().endsWith("END\r\n")) {
                answer.append((char) in.read());
            }
            return answer.toString();
        } finally {
            socket.close();
        }
    }

    @Test
    public void memcachedCacheManagerMakesCachesOnMemcached() throws Exception {
        MemcachedCacheManager manager = context.getBean(MemcachedCacheManager.class);
        String name = "spring" + UUID.generateUUID();
        org.springframework.cache.Cache cache = manager.getCache(name);
        // The manager hands out the same Spring Cache object for a repeated name.
        assertSame(cache, manager.getCache(name));
        cache.put("k", "value-1");
        assertEquals("value-1", cache.get("k").get());
        // The entry sits in memcached under "___cache." + cache name + "." + key, so the manager's
        // caches are stored directly in memcached under that prefix.
        assertTrue(rawGet("___cache." + name + ".k").contains("value-1"));
        cache.evict("k");
        assertNull(cache.get("k"));
        // A bare END shows that memcached holds nothing under the key after evict.
        assertEquals("END\r\n", rawGet("___cache." + name + ".k"));
    }

    @Test
    public void dangaClientSourcesKeepTheirOwnServers() throws Exception {
        // Binding port 0 and closing the socket yields a local port that nothing listens on, so
        // the second source points at an unreachable server.
        ServerSocket unused = new ServerSocket(0);
        unused.close();
        DangaMemcachedClientSource other = new DangaMemcachedClientSource();
        other.setServers("127.0.0.1:" + unused.getLocalPort());
        // Building this second client must not redirect the context's Danga pool, because the pool
        // name includes the server list.
        MemCachedClient otherClient = other.getMemCachedClient();
        String name = "own" + UUID.generateUUID();
        context.getBean(DangaMemcachedCacheFactory.class).getCache(name).put("k", "value-2");
        assertTrue(rawGet("___cache." + name + ".k").contains("value-2"));
        // The context's factory still writes to the real server, while set through the other
        // client fails and returns false.
        assertFalse(otherClient.set(name, "value-3"));
    }
}
