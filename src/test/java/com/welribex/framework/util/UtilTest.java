/*
 * Covers three utilities. BeanUpdater sets bean properties from a map, a single name and value, or
 * a JSONObject, converting strings and recording per-thread change entries that ThreadLocalFactory
 * can clear. ServletRequestParameterHelper reads typed request parameters, falling back to
 * defaults, and builds page requests. FileUtils saves, appends and reads text and binary files.
 */
package com.welribex.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welribex.framework.util.BeanUpdater.BeanChangeDescriptor;
import com.welribex.framework.util.BeanUpdater.BeanChangeDescriptor.ChangeEntry;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UtilTest {
    public enum Color {
        RED, GREEN
    }

    /**
     * tags starts as a non-null map, so a map update can merge into it.
     */
    public static class Item {
        private String name;
        private Integer count;
        private Color color;
        private Date born;
        private Map<String, Object> tags = new HashMap<String, Object>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public Color getColor() {
            return color;
        }

        public void setColor(Color color) {
            this.color = color;
        }

        public Date getBorn() {
            return born;
        }

        public void setBorn(Date born) {
            this.born = born;
        }

        public Map<String, Object> getTags() {
            return tags;
        }

        public void setTags(Map<String, Object> tags) {
            this.tags = tags;
        }
    }

    /**
     * Indexes the current thread's change entries by property name; a later entry for the same
     * name replaces an earlier one.
     */
    private static Map<String, ChangeEntry> changes(Object bean) {
        Map<String, ChangeEntry> changes = new HashMap<String, ChangeEntry>();
        for (ChangeEntry entry : BeanUpdater.getBeanChangeDescriptor(bean).getChangeEntries()) {
            changes.put(entry.getPropertyName(), entry);
        }
        return changes;
    }

    /**
     * count "5" converts to the existing 5 and records no change. "unknown" names no property and
     * is skipped. tags merges to two entries without a change entry, leaving exactly name, color
     * and born recorded.
     */
    @Test
    public void mapUpdateRecordsChangesAndConvertsStrings() throws Exception {
        Item item = new Item();
        item.setCount(5);
        item.getTags().put("a", 1);
        Map<String, Object> update = new HashMap<String, Object>();
        update.put("name", "pen");
        update.put("count", "5");
        update.put("color", "GREEN");
        update.put("born", "2020-01-02");
        update.put("tags", new HashMap<String, Object>(java.util.Collections.singletonMap("b", 2)));
        update.put("unknown", "x");
        BeanUpdater.updateObject(item, update);

        assertEquals("pen", item.getName());
        assertEquals(Color.GREEN, item.getColor());
        // The string is parsed as yyyy-MM-dd, matching SimpleDateFormat's parse in the default
        // time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), item.getBorn());
        assertEquals(2, item.getTags().size());
        Map<String, ChangeEntry> changes = changes(item);
        assertEquals(new java.util.HashSet<String>(Arrays.asList("name", "color", "born")), changes.keySet());
        assertEquals("Item name", changes.get("name").getPropertyDescription());
        assertEquals("color", changes.get("color").getPropertyDescription());
        assertNull(changes.get("name").getOldPropertyValue());

        // A null value leaves the property as it was rather than clearing it.
        BeanUpdater.updateObject(item, java.util.Collections.singletonMap("name", null));
        assertEquals("pen", item.getName());
        BeanUpdater.updateObject(item, "count", 7);
        assertEquals(7, changes(item).get("count").getNewPropertyValue());
        // For a Date property an empty string clears the value to null.
        BeanUpdater.updateObject(item, java.util.Collections.singletonMap("born", ""));
        assertNull(item.getBorn());
    }

    /**
     * With javaClass naming Item the update still applies to the same item; count is absent from
     * the JSON and keeps 3.
     */
    @Test
    public void jsonUpdateWithAndWithoutJavaClass() throws Exception {
        Item item = new Item();
        item.setCount(3);
        BeanUpdater.updateObject(item, new JSONObject("{\"name\":\"ink\"}"));
        assertEquals("ink", item.getName());
        assertTrue(changes(item).containsKey("name"));

        BeanUpdater.updateObject(item, new JSONObject("{\"javaClass\":\"" + Item.class.getName() + "\",\"name\":\"nib\"}"));
        assertEquals("nib", item.getName());
        assertEquals(Integer.valueOf(3), item.getCount());
    }

    /**
     * 2.5 cannot go into the Integer count, so the value stays 3 and no entry is recorded.
     */
    @Test
    public void valueThatCannotBeSetRecordsNoChange() throws Exception {
        Item item = new Item();
        item.setCount(3);
        BeanUpdater.updateObject(item, new JSONObject("{\"count\":2.5}"));
        assertEquals(Integer.valueOf(3), item.getCount());
        assertFalse(changes(item).containsKey("count"));
    }

    /**
     * seen[0] starts non-null, so the null after join proves the other thread overwrote it and saw
     * no descriptor. cleanAllThreadLocals then removes the current thread's descriptor too.
     */
    @Test
    public void changeMapIsPerThreadAndClearedWithTheThreadLocals() throws Exception {
        final Item item = new Item();
        BeanUpdater.updateObject(item, "name", "a");
        final BeanChangeDescriptor[] seen = new BeanChangeDescriptor[] { new BeanChangeDescriptor(item) };
        Thread thread = new Thread() {
            public void run() {
                seen[0] = BeanUpdater.getBeanChangeDescriptor(item);
            }
        };
        thread.start();
        thread.join();
        assertNull(seen[0]);
        assertNotNull(BeanUpdater.getBeanChangeDescriptor(item));
        ThreadLocalFactory.cleanAllThreadLocals();
        assertNull(BeanUpdater.getBeanChangeDescriptor(item));
    }

    @Test
    public void requestParametersWithTheirDefaults() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameter("n", "12");
        request.setParameter("bad", "x");
        request.setParameter("on", "on");
        request.setParameter("off", "off");
        request.setParameter("color", "RED");
        request.setParameter("epoch", "86400000");
        request.setParameter("day", "2020-01-02");
        // Formatted with the default locale's SHORT format, the same one the helper parses, so the
        // test holds in any locale.
        request.setParameter("short", java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02")));
        request.setParameter("list", new String[] { "a", "", "b" });
        request.setParameter("page", "3");
        ServletRequestParameterHelper helper = new ServletRequestParameterHelper(request);

        // Defaults apply when the value does not parse: "bad" gives 1 and an unmatched enum gives
        // null. "off" with default true still reads true, and a missing name returns its default.
        assertEquals(12, helper.getRequestIntParameter("n", 1));
        assertEquals(1, helper.getRequestIntParameter("bad", 1));
        assertTrue(helper.getRequestBooleanParameter("on", false));
        assertTrue(helper.getRequestBooleanParameter("off", true));
        assertFalse(helper.getRequestBooleanParameter("missing", false));
        assertEquals(Color.RED, helper.getRequestEnumParameter("color", Color.class));
        assertNull(helper.getRequestEnumParameter("bad", Color.class));
        // An all-digit value is read as epoch milliseconds: 86400000 ms is one day.
        assertEquals(new Date(TimeUnit.DAYS.toMillis(1)), helper.getRequestDateParameter("epoch"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), helper.getRequestDateParameter("short"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02"), helper.getRequestDateParameter("day", "yyyy-MM-dd", null));
        Date fallback = new Date(0);
        assertEquals(fallback, helper.getRequestDateParameter("bad", "yyyy-MM-dd", fallback));
        assertEquals(fallback, helper.getRequestDateParameter("missing", fallback));
        // Blank entries are dropped, so ["a", "", "b"] becomes ["a", "b"].
        assertEquals(Arrays.asList("a", "b"), helper.getRequestStringParameterListIgnoreBlank("list"));
        // page=3 sets the page number and the page size is 10; with no page parameter the page
        // number is 1.
        assertEquals(3, helper.getPageRequestObject().getPageNo());
        assertEquals(10, helper.getPageRequestObject().getPageSize());
        assertEquals(1, new ServletRequestParameterHelper(new MockHttpServletRequest()).getPageRequest(5).getPageNo());
    }

    /**
     * saveTextFile creates the missing a/b parent directories, and the fourth argument true
     * appends. The é round-trips through UTF-8. On a missing file the readers return null and
     * getLastModified returns -1.
     */
    @Test
    public void filesAreSavedAppendedAndRead() throws Exception {
        File dir = Files.createTempDirectory("fileutils").toFile();
        String path = new File(dir, "a/b/c.txt").getPath();
        assertTrue(FileUtils.saveTextFile(path, "héllo", "UTF-8"));
        assertTrue(FileUtils.saveTextFile(path, " world", "UTF-8", true));
        assertEquals("héllo world", FileUtils.readTextFile(path, "UTF-8"));
        assertArrayEquals("héllo world".getBytes("UTF-8"), FileUtils.readBinFile(path));
        assertTrue(FileUtils.checkFileExists(path));
        String missing = new File(dir, "none.txt").getPath();
        assertNull(FileUtils.readTextFile(missing, "UTF-8"));
        assertNull(FileUtils.readBinFile(missing));
        assertEquals(-1, FileUtils.getLastModified(missing));
    }
}
