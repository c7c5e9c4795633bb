/*
 * Tests the MongoDB DAOs against an in-memory MongoServer that is bound to a free local port
 * before the Spring context starts, so MongoDBSource can point at it. The context wires Person
 * DAOs with and without snapshots, a cached Person DAO, Magazine DAOs whose title is uniquely
 * indexed, and a node DAO for Folder trees. Scheduling is enabled, so cached DAOs pick up changes
 * in the background and the tests poll for them with await. All tests share one database, so each
 * writes under its own group, ids or collection.
 */
package com.welribex.framework.dao.mongo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welribex.framework.annotation.Index;
import com.welribex.framework.bean.DomainObject;
import com.welribex.framework.bean.Folder;
import com.welribex.framework.cluster.LocalGlobal;
import com.welribex.framework.dao.util.PaginationSupport;
import com.welribex.framework.dao.util.PredicateCondition;
import com.welribex.framework.dao.util.Range;
import com.welribex.framework.dao.util.Sorter;
import com.welribex.framework.exception.NotUniqueException;
import com.welribex.mongo.MongoDBSource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoException;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.persistence.Id;

import org.junit.AfterClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.scheduling.annotation.EnableScheduling;

public class MongoDBDaoTest {
    public static class Magazine implements DomainObject {
        private static final long serialVersionUID = 1L;
        @Id
        private String id;
        @Index(unique = true)
        private String title;

        public Magazine() {
        }

        public Magazine(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Static fields initialize in order, so the server is bound and address is known before the
     * context field further down is created.
     */
    static final MongoServer server = new MongoServer(new MemoryBackend());
    static final InetSocketAddress address = server.bind();

    @Configuration
    @EnableScheduling
    public static class Config {
        @Bean
        public static PropertySourcesPlaceholderConfigurer properties() {
            PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
            Properties properties = new Properties();
            // The placeholder database.snapshotSupported is resolved to true; the tests show
            // personDao keeping snapshots while plainPersonDao, built with false, keeps none.
            properties.setProperty("database.snapshotSupported", "true");
            configurer.setProperties(properties);
            return configurer;
        }

        @Bean(name = "datasource.mongodb")
        public MongoDBSource mongoDBSource() {
            MongoDBSource source = new MongoDBSource();
            // getHostString avoids a reverse name lookup, and the port is the one bind chose.
            source.setServers(address.getHostString() + ":" + address.getPort());
            source.setDatabase("test");
            return source;
        }

        @Bean
        public LocalGlobal global() {
            return new LocalGlobal();
        }

        @Bean
        public GlobalSynchronizer globalSynchronizer() {
            return new GlobalSynchronizer();
        }

        @Bean
        public BaseMongoDBDaoSupport<Person> personDao() {
            return new BaseMongoDBDaoSupport<Person>(Person.class);
        }

        @Bean
        public BaseMongoDBDaoSupport<Person> plainPersonDao() {
            return new BaseMongoDBDaoSupport<Person>(Person.class, false);
        }

        @Bean
        public CachedMongoDBDaoSupport<Person> cachedPersonDao() {
            return new CachedMongoDBDaoSupport<Person>(Person.class);
        }

        @Bean
        public BaseMongoDBDaoSupport<Magazine> magazineDao() {
            return new BaseMongoDBDaoSupport<Magazine>(Magazine.class);
        }

        @Bean
        public CachedMongoDBDaoSupport<Magazine> cachedMagazineDao() {
            return new CachedMongoDBDaoSupport<Magazine>(Magazine.class);
        }

        @Bean
        public MongoDBNodeDao<Folder> folderDao() {
            return new MongoDBNodeDao<Folder>(Folder.class);
        }
    }

    static final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class);

    @AfterClass
    public static void close() {
        context.close();
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private static <T> T bean(String name) {
        return (T) context.getBean(name);
    }

    private final BaseMongoDBDaoSupport<Person> dao = bean("personDao");
    private final BaseMongoDBDaoSupport<Person> plainDao = bean("plainPersonDao");

    /**
     * The condition matches documents whose group field equals the given value; a separate group
     * per test keeps tests from seeing each other's people.
     */
    private static MongoDBCondition group(final String group) {
        return new MongoDBCondition() {
            public void populateQueryDBObject(DBObject query) {
                query.put("group", group);
            }
        };
    }

    private static List<Person> people(BaseMongoDBDaoSupport<Person> dao, String group, int count) {
        List<Person> people = new ArrayList<Person>();
        for (int i = 1; i <= count; i++) {
            // Person i gets name "n" + i, age i and city "c" + i; for example, i = 2 gives n2, 2,
            // c2. createObject assigns the id.
            Person person = new Person(group, "n" + i, i, "c" + i);
            dao.createObject(person);
            people.add(person);
        }
        return people;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with 50 ms pauses, about five seconds in all, then checks once
        // more so that a success arriving on the last pause still passes.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.call());
    }

    @Test
    public void createLoadUpdateDeleteMapsBeansEnumsAndDottedKeys() {
        Person person = new Person("crud", "ann", 30, "Oslo");
        person.setColors(Arrays.asList(Person.Color.RED, Person.Color.GREEN));
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("a.b", 1);
        // A dotted key and a key equal to the transformer's class field must both come back
        // unchanged in the loaded map.
        props.put(BeanBSONTransformer.JAVA_CLASS_FIELD, "java.util.Date");
        person.setProps(props);
        person.setShades(new HashSet<Person.Color>(Arrays.asList(Person.Color.GREEN)));
        person.setScores(new int[] { 7, 8 });
        String id = dao.createObject(person);
        // The id must be 32 lower-case hex digits, the same form UUID.generateUUID returns.
        assertTrue(id, id.matches("[0-9a-f]{32}"));

        Person loaded = dao.loadObject(id);
        assertEquals("ann", loaded.getName());
        assertEquals("Oslo", loaded.getAddress().getCity());
        assertEquals(Arrays.asList(Person.Color.RED, Person.Color.GREEN), loaded.getColors());
        assertEquals(props, loaded.getProps());
        assertEquals(Person.Color.GREEN, loaded.getShades().iterator().next());
        assertArrayEquals(new int[] { 7, 8 }, loaded.getScores());

        loaded.setName("bob");
        dao.updateObject(loaded);
        assertEquals("bob", dao.loadObject(id).getName());
        dao.deleteObject(loaded);
        // Loading a deleted id, or null, gives null rather than an exception.
        assertNull(dao.loadObject(id));
        assertNull(dao.loadObject(null));
    }

    @Test
    public void findObjectWithTwoMatchesIsNotUnique() {
        // findObject returns the single match, throws NotUniqueException once a second person
        // shares the group, and returns null when nothing matches.
        people(dao, "twins", 1);
        assertEquals("twins", dao.findObject("group", "twins").getGroup());
        people(dao, "twins", 1);
        try {
            dao.findObject("group", "twins");
            fail();
        } catch (NotUniqueException expected) {
        }
        assertNull(dao.findObject("group", "nobody"));
    }

    @Test
    public void findByConditionPagesSortedResults() {
        people(dao, "page", 5);
        // the stand-in server drops the connection when a limit leaves results behind, so the page is the last one
        PaginationSupport<Person> page = dao.findByCondition(group("page"), new Range(3, 2), new Sorter().add("age", false));
        assertEquals(5, page.getTotalCount());
        // Ages 5 to 1 sorted descending give 5, 4, 3, 2, 1; skipping 3 with a limit of 2 leaves 2
        // and 1.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(page.getItems().get(0).getAge(), page.getItems().get(1).getAge()));
        // Starting at 5 of 5 yields an empty page, while the total still counts all five.
        PaginationSupport<Person> pastEnd = dao.findByCondition(group("page"), new Range(5, 2), null);
        assertEquals(0, pastEnd.getItems().size());
        assertEquals(5, pastEnd.getTotalCount());
        assertEquals(0, dao.findByCondition(group("page"), 0).size());
    }

    @Test
    public void projectionsAndDistinct() {
        people(dao, "proj", 2);
        // A single property name yields that property's values; they are compared as sets because
        // the order is not fixed.
        assertEquals(new HashSet<Object>(Arrays.asList("n1", "n2")), new HashSet<Object>(dao.findByCondition(group("proj"), "name")));
        // A dotted path reaches into the embedded address, and the class argument types the
        // returned values.
        assertEquals(new HashSet<String>(Arrays.asList("c1", "c2")), new HashSet<String>(dao.findByCondition(group("proj"), "address.city", String.class)));
        // Two properties yield one map per document keyed by the given paths; the check pairs n1
        // with c1 and n2 with c2, whichever row comes first.
        List<Map<String, Object>> rows = dao.findByCondition(group("proj"), "name", "address.city");
        assertEquals(2, rows.size());
        assertEquals(rows.get(0).get("name").equals("n1") ? "c1" : "c2", rows.get(0).get("address.city"));
        // distinct returns each age of the group once.
        assertEquals(new HashSet<Object>(Arrays.asList(1, 2)), new HashSet<Object>(dao.distinct(group("proj"), "age")));
    }

    @Test
    public void projectionOfNumbersKeepsTheirType() {
        people(dao, "numbers", 2);
        // Ages must come back as Integer 1 and 2, because a Long or Double would not equal them in
        // the set.
        assertEquals(new HashSet<Object>(Arrays.asList(1, 2)), new HashSet<Object>(dao.findByCondition(group("numbers"), "age")));
    }

    @Test
    public void countAndDeleteByConditionWithAndWithoutSnapshots() {
        List<Person> snapped = people(dao, "snap", 2);
        snapped.get(0).setName("renamed");
        dao.updateObject(snapped.get(0));
        assertEquals(2, dao.countByCondition(group("snap")));
        // deleteByCondition returns the number of documents it removed.
        assertEquals(2, dao.deleteByCondition(group("snap")));
        assertEquals(0, dao.countByCondition(group("snap")));
        // The history holds three entries, with the renamed state at index 1 and the created n1 at
        // index 2, so it runs from newest to oldest.
        List<Person> history = dao.getSnapshots(snapped.get(0).getId());
        assertEquals(3, history.size());
        assertEquals("renamed", history.get(1).getName());
        assertEquals("n1", history.get(2).getName());

        List<Person> plain = people(plainDao, "plain", 3);
        assertEquals(3, plainDao.deleteByCondition(group("plain")));
        assertEquals(0, plainDao.countByCondition(group("plain")));
        // The DAO built without snapshots keeps no history, even after a delete.
        assertEquals(Collections.emptyList(), plainDao.getSnapshots(plain.get(0).getId()));
    }

    @Test
    public void primaryKeyAndAnnotatedIndexesAreCreatedOnFirstUse() {
        // Counting a group with no members is enough use to make the DAO create its indexes.
        dao.countByCondition(group("none"));
        List<String> names = new ArrayList<String>();
        for (DBObject index : dao.getDB().getCollection("Person").getIndexInfo()) {
            names.add((String) index.get("name"));
        }
        // _pk_, __name__ and by_group_age are the index names expected from Person's mapping.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("_pk_", "__name__", "by_group_age")));
    }

    @Test
    public void syncIndexKeepsAnIndexWhoseDirectionTheServerGivesAsADouble() {
        DBCollection coll = dao.getDB().getCollection("indexes");
        // The index on a is created with the direction given as the double 1.0.
        coll.createIndex(new BasicDBObject("a", 1.0), "a");
        CollectionIndexBuilder.Definition definition = new CollectionIndexBuilder.Definition();
        definition.name = "a";
        definition.fields = new CollectionIndexBuilder.Definition.Field[] { new CollectionIndexBuilder.Definition.Field() };
        definition.fields[0].key = "a";
        // syncIndex must take the existing index as matching the definition, leaving exactly two
        // indexes, _id and a, rather than adding a second one on a.
        CollectionIndexBuilder.syncIndex(coll, definition);
        assertEquals(2, coll.getIndexInfo().size());
    }

    @Test
    public void deleteAllKeepsTheUniqueIndexes() {
        BaseMongoDBDaoSupport<Magazine> magazines = bean("magazineDao");
        magazines.createObject(new Magazine("d-1", "Alpha"));
        // After deleteAll the unique title index must still exist, so a second "Same" fails with
        // MongoException and only one is stored.
        magazines.deleteAll();
        magazines.createObject(new Magazine("d-2", "Same"));
        try {
            magazines.createObject(new Magazine("d-3", "Same"));
            fail();
        } catch (MongoException expected) {
        }
        assertEquals(1, magazines.findByProperty("title", "Same").size());
    }

    @Test
    public void cachedLoadObjectSeesChangesOfTheCollection() throws Exception {
        final CachedMongoDBDaoSupport<Magazine> cached = bean("cachedMagazineDao");
        BaseMongoDBDaoSupport<Magazine> magazines = bean("magazineDao");
        magazines.createObject(new Magazine("m-3", "Gamma"));
        assertEquals("Gamma", cached.loadObject("m-3").getTitle());
        magazines.updateObject(new Magazine("m-3", "Gamma v2"));
        // The cached DAO answers from its cache once loaded, and an update made through the plain
        // DAO reaches it only after synchronization, so the test polls for the new title.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "Gamma v2".equals(cached.loadObject("m-3").getTitle());
            }
        });
    }

    @Test
    public void cachedDaoAnswersPredicatesFromItsListAndSeesWritesAfterSynchronizing() throws Exception {
        final CachedMongoDBDaoSupport<Person> cached = bean("cachedPersonDao");
        people(dao, "cached", 3);
        PredicateCondition<Person> olderThanOne = new PredicateCondition<Person>() {
            public boolean accept(Person person) {
                return "cached".equals(person.getGroup()) && person.getAge() > 1;
            }
        };
        // The predicate keeps ages 2 and 3 of the "cached" group, and the cached DAO evaluates it
        // against its in-memory list.
        assertEquals(2, cached.findAllByCondition(olderThanOne).size());
        assertEquals(2, cached.countByCondition(olderThanOne));
        // Range(0, 0) still returns both matches, so a limit of 0 does not cut the page.
        assertEquals(2, cached.findByCondition(olderThanOne, new Range(0, 0), new Sorter().add("age", true)).getItems().size());
        // Even the cached DAO's own create shows up in findAll only after synchronizing; after
        // that, the new person aged 9 makes three matches.
        final int before = cached.findAll().size();
        cached.createObject(new Person("cached", "late", 9, "x"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cached.findAll().size() == before + 1;
            }
        });
        assertEquals(3, cached.findAllByCondition(olderThanOne).size());
    }

    @Test
    public void nodeDaoKeepsTreesAsRootDocuments() throws Exception {
        final MongoDBNodeDao<Folder> folders = bean("folderDao");
        Folder a1 = new Folder("a1");
        Folder a = new Folder("a", a1, new Folder("a2"), new Folder("a3"));
        Folder b = new Folder("b");
        Folder root = new Folder("root", a, b);
        folders.saveNode(root);
        // Waits until the synchronizer has recorded a modification time for Folder before reading
        // nodes back.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return GlobalSynchronizer.getLastModified(Folder.class) != 0;
            }
        });
        assertEquals("a1", folders.getNode(a1.getId()).getName());
        assertEquals("a", folders.getNode(a1.getId()).getParentNode().getName());

        // Moving a1 under b at position 0 makes b its parent and leaves a2 and a3 under a.
        folders.moveNode(a1.getId(), b.getId(), 0);
        assertEquals("b", folders.getNode(a1.getId()).getParentNode().getName());
        assertEquals(Arrays.asList("a2", "a3"), names(folders.getNode(a.getId()).getChildNodes()));

        // a's second child, a3, moved by -5 is clamped to the front, giving a3, a2.
        folders.moveNode(folders.getNode(a.getId()).getChildNodes().get(1).getId(), -5);
        assertEquals(Arrays.asList("a3", "a2"), names(folders.getNode(a.getId()).getChildNodes()));

        // The copy of a keeps the current child order and becomes a second root.
        Folder copy = folders.copyNode(a.getId());
        assertEquals(Arrays.asList("a3", "a2"), names(folders.getNode(copy.getId()).getChildNodes()));
        assertEquals(2, folders.getRootNodes().size());

        // Deleting a removes its subtree, leaving b as root's only child.
        folders.deleteNode(folders.getNode(a.getId()));
        assertNull(folders.getNode(a.getId()));
        assertEquals(Arrays.asList("b"), names(folders.getNode(root.getId()).getChildNodes()));
        // Deleting the copy by id leaves root as the only root.
        folders.deleteNodeById(copy.getId());
        assertEquals(Arrays.asList("root"), names(folders.getRootNodes()));
    }

    /**
     * Only names are compared here, without sibling indexes.
     */
    private static List<String> names(List<Folder> folders) {
        List<String> names = new ArrayList<String>();
        for (Folder folder : folders) {
            names.add(folder.getName());
        }
        return names;
    }
}
