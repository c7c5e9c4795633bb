/*
 * Tests HibernateNodeDao on an in-memory H2 database whose schema Hibernate creates from
 * Folder.hbm.xml. Before every test the table is emptied and a seven-node tree is saved: root with
 * children a (a1, a2, a3) and b (b1). names renders each folder as its name followed by its
 * sibling index, so each expected list checks both order and renumbering after moves, copies and
 * deletes. The last test reads table, key and entity names through HibernateConfigurationHelper.
 */
package com.welribex.framework.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welribex.framework.bean.Folder;
import com.welribex.framework.cache.CacheFactory;
import com.welribex.framework.cache.CacheFactoryFactory;
import com.welribex.framework.cache.MapCacheFactoryImpl;
import com.welribex.framework.exception.BusinessException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

public class HibernateNodeDaoTest {

    @Configuration
    public static class Config {
        /**
         * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes, so
         * every connection DriverManagerDataSource opens sees the same data.
         */
        @Bean
        public DataSource dataSource() {
            // the DAO deletes a node before its children, so the parent key is not checked, as on MySQL's MyISAM
            return new DriverManagerDataSource("jdbc:h2:mem:nodes;DB_CLOSE_DELAY=-1;INIT=SET REFERENTIAL_INTEGRITY FALSE", "sa", "");
        }

        @Bean
        public LocalSessionFactoryBean sessionFactory() {
            LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
            factory.setDataSource(dataSource());
            factory.setMappingResources(new String[] { "com/welribex/framework/bean/Folder.hbm.xml" });
            Properties properties = new Properties();
            properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
            // With "create", the folder table is built when the session factory starts.
            properties.setProperty("hibernate.hbm2ddl.auto", "create");
            factory.setHibernateProperties(properties);
            return factory;
        }

        @Bean
        public HibernateNodeDao<Folder> folderDao() {
            HibernateNodeDao<Folder> dao = new HibernateNodeDao<Folder>(Folder.class);
            // getObject returns the SessionFactory the factory bean built, and sessionFactory()
            // goes through the container, so the DAO uses the context's singleton.
            dao.setSessionFactory(sessionFactory().getObject());
            return dao;
        }

        /**
         * Map-backed factories under the names CacheFactoryFactory resolves keep this test
         * independent of memcached.
         */
        @Bean(name = "global.cacheFactory")
        public CacheFactory globalCacheFactory() {
            return new MapCacheFactoryImpl();
        }

        @Bean(name = "local.cacheFactory")
        public CacheFactory localCacheFactory() {
            return new MapCacheFactoryImpl();
        }

        @Bean
        public CacheFactoryFactory cacheFactoryFactory() {
            return new CacheFactoryFactory();
        }
    }

    static final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class);

    @AfterClass
    public static void close() {
        context.close();
    }

    /**
     * The single HibernateNodeDao bean is fetched by its raw class, hence the unchecked
     * conversion.
     */
    @SuppressWarnings("unchecked")
    private final HibernateNodeDao<Folder> dao = context.getBean(HibernateNodeDao.class);

    private Folder root;
    private Folder a;
    private Folder b;

    @Before
    public void saveTree() {
        // Emptying the table first means the counts below concern only this test's tree.
        dao.deleteAllNodes();
        a = new Folder("a", new Folder("a1"), new Folder("a2"), new Folder("a3"));
        b = new Folder("b", new Folder("b1"));
        root = new Folder("root", a, b);
        // Saving root stores the whole tree and gives these same in-memory objects their ids,
        // which the tests read through root, a and b.
        dao.saveNode(root);
    }

    private static List<String> names(List<Folder> folders) {
        List<String> names = new ArrayList<String>();
        for (Folder folder : folders) {
            // The index is appended to the name: a at index 0 gives "a0", and a null index, as for
            // root, adds nothing.
            names.add(folder.getName() + (folder.getIndex() == null ? "" : folder.getIndex()));
        }
        return names;
    }

    @Test
    public void savedTreeIsReadBack() {
        assertEquals(Arrays.asList("root"), names(dao.getRootNodes()));
        Folder a2 = dao.getNode(a.getChildNodes().get(1).getId());
        assertEquals("a", a2.getParentNode().getName());
        // root's children come back in save order, a at 0 and b at 1.
        assertEquals(Arrays.asList("a0", "b1"), names(dao.getNode(root.getId()).getChildNodes()));
    }

    @Test
    public void moveToAnotherParentRenumbersBothSiblingLists() throws BusinessException {
        // Moving a1 under b at position 0 renumbers a's remaining children to 0 and 1 and shifts
        // b1 from 0 to 1.
        dao.moveNode(a.getChildNodes().get(0).getId(), b.getId(), 0);
        assertEquals(Arrays.asList("a20", "a31"), names(dao.getNode(a.getId()).getChildNodes()));
        assertEquals(Arrays.asList("a10", "b11"), names(dao.getNode(b.getId()).getChildNodes()));
        try {
            // The in-memory a still lists a1 first, which now lies under b and is still a
            // descendant of root, so moving root beneath it must raise BusinessException and leave
            // root as the only root.
            dao.moveNode(root.getId(), a.getChildNodes().get(0).getId(), 0);
            fail();
        } catch (BusinessException expected) {
        }
        assertEquals(Arrays.asList("root"), names(dao.getRootNodes()));
    }

    @Test
    public void moveByOffsetIsClampedToTheSiblings() {
        // An offset of 9 from a2 at index 1 is clamped to the last index, 2, so a3 moves up to 1.
        dao.moveNode(a.getChildNodes().get(1).getId(), 9);
        assertEquals(Arrays.asList("a10", "a31", "a22"), names(dao.getNode(a.getId()).getChildNodes()));
        // The in-memory list of a still has a2 at position 1, while in the database a2 is at 2; 2
        // - 5 is clamped to 0, giving a2, a1, a3.
        dao.moveNode(a.getChildNodes().get(1).getId(), -5);
        assertEquals(Arrays.asList("a20", "a11", "a32"), names(dao.getNode(a.getId()).getChildNodes()));
    }

    @Test
    public void copySavesANewSubtree() throws BusinessException {
        // Copying a duplicates it and its three children as a new root, so there are 2 roots and 7
        // + 4 = 11 rows; an unknown id gives null rather than an exception.
        Folder copy = dao.copyNode(a.getId());
        assertEquals(Arrays.asList("a10", "a21", "a32"), names(dao.getNode(copy.getId()).getChildNodes()));
        assertEquals(2, dao.getRootNodes().size());
        assertEquals(11, dao.findAll().size());
        assertNull(dao.copyNode("unknown"));
    }

    @Test
    public void deleteRemovesTheSubtree() throws BusinessException {
        // Deleting a removes a1 to a3 with it, leaving 3 rows (root, b, b1); b keeps index 1,
        // hence "b1".
        dao.deleteNode(dao.getNode(a.getId()));
        assertEquals(Arrays.asList("b1"), names(dao.getNode(root.getId()).getChildNodes()));
        assertEquals(3, dao.findAll().size());
        try {
            // Unlike copyNode, deleteNodeById throws BusinessException for an unknown id.
            dao.deleteNodeById("unknown");
            fail();
        } catch (BusinessException expected) {
        }
    }

    @Test
    public void configurationHelperReadsTheMapping() {
        HibernateConfigurationHelper helper = new HibernateConfigurationHelper();
        // The & prefix asks Spring for the LocalSessionFactoryBean itself rather than the
        // SessionFactory it produces.
        helper.setLocalSessionFactoryBean((LocalSessionFactoryBean) context.getBean("&sessionFactory"));
        // The table name is found from the class or from its entity name; the expected names come
        // from Folder.hbm.xml.
        assertEquals("folder", helper.getTableName(Folder.class));
        assertEquals("folder", helper.getTableName("com.welribex.framework.bean.Folder"));
        assertEquals("folder_id", helper.getPkColumnName(Folder.class));
        assertEquals("com.welribex.framework.bean.Folder", helper.getEntityName(Folder.class));
    }
}
