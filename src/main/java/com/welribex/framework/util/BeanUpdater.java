/*
 * Applies property changes to beans and records them in a per-thread map from each bean to a
 * BeanChangeDescriptor. Updates arrive as a Map, another bean, a JSON object or a single property.
 * The Map and single-property paths log ChangeEntry records, while bean-to-bean copies write
 * values without recording anything. The JSON path chooses between those two routes depending on
 * what the transformer returns. When a direct set fails with a type mismatch, updateBeanMap
 * retries after converting a string into an enum constant or a Date.
 */
package com.welribex.framework.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cglib.beans.BeanMap;

import org.json.JSONObject;

//需要记录更改轨迹后的更新
@SuppressWarnings("unused")
public class BeanUpdater {
	/**
	 * Patterns passed to DateUtils.parseDate when a string must become a Date. They are tried in
	 * order and the first that parses wins, so the zoned ISO form is tried before the date-only
	 * forms.
	 */
	public static final String[] DATE_FORMATS = new String[] { "yyyy-MM-dd'T'HH:mm:ssZZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy年MM月dd日" };
	// / ===== private field =====
	private static ThreadLocal<Map<Object, BeanChangeDescriptor>> tl = (ThreadLocal<Map<Object, BeanChangeDescriptor>>) ThreadLocalFactory.createThreadLocal();
	/**
	 * Creates the current thread's map on first use, so each thread sees only its own descriptors.
	 * Beans are keyed by their equals and hashCode.
	 */
	public static Map<Object, BeanChangeDescriptor> getChangeMap() {
		Map<Object, BeanChangeDescriptor> map = tl.get();
		if (map == null) {
			map = new HashMap<Object, BeanChangeDescriptor>();
			tl.set(map);
		}
		return map;
	}
	// / ===== class =====
	public static class BeanChangeDescriptor {
		// // / ===== class =====
		public static class ChangeEntry {
			/**
			 * Key under which the owning descriptor stores this entry.
			 */
			private String propertyName;
			private String propertyDescription;
			private Object oldValue;
			private Object newValue;

			public ChangeEntry(String propertyName, String propertyDescription, Object oldValue, Object newValue) {
				this.propertyName = propertyName;
				this.propertyDescription = propertyDescription;
				this.oldValue = oldValue;
				this.newValue = newValue;
			}

			public ChangeEntry(String propertyName, Object oldValue, Object newValue) {
				this(propertyName, null, oldValue, newValue);
			}

			public String getPropertyDescription() {
				return propertyDescription;
			}

			public String getPropertyName() {
				return propertyName;
			}

			public Object getOldPropertyValue() {
				return oldValue;
			}

			public Object getNewPropertyValue() {
				return newValue;
			}
		}

		// //// ===== private field =====
		private Object bean;
		/**
		 * Keyed by property name, so a later entry for the same property replaces the earlier one.
		 * For example, two updates of name keep only the second update's old and new values.
		 */
		private Map<String, ChangeEntry> changeMap = new HashMap<String, ChangeEntry>();

		// //// ===== constructor =====
		public BeanChangeDescriptor(Object bean) {
			this.bean = bean;
		}

		// / ===== getter setter =====
		public Object getBean() {
			return bean;
		}

		public void addChangeEntry(ChangeEntry entry) {
			changeMap.put(entry.getPropertyName(), entry);
		}

		public void addChangeEntry(String propName, Object oldValue, Object newVal) {
			// The description comes from MessageUtils under a key built from the bean's class name
			// and the property, such as a.b.Foo.name, with propName also passed.
			addChangeEntry(new ChangeEntry(propName, MessageUtils.getLocaleMessage(bean.getClass().getName() + "." + propName, propName), oldValue, newVal));
		}

		public void removeChangeEntry(ChangeEntry entry) {
			changeMap.remove(entry.getPropertyName());
		}

		public void clear() {
			changeMap.clear();
		}

		public List<ChangeEntry> getChangeEntries() {
			// Returns a new list, so callers can change it without touching the descriptor. Its
			// order follows HashMap iteration, not insertion.
			return new ArrayList<ChangeEntry>(changeMap.values());
		}
	}

	public static BeanChangeDescriptor getBeanChangeDescriptor(Object bean) {
		return getBeanChangeDescriptor(bean, false);
	}

	/**
	 * Returns null when no descriptor exists and autoCreate is false. With autoCreate, it
	 * registers a new descriptor for this thread.
	 */
	public static BeanChangeDescriptor getBeanChangeDescriptor(Object bean, boolean autoCreate) {
		Map<Object, BeanChangeDescriptor> map = getChangeMap();
		BeanUpdater.BeanChangeDescriptor info = map.get(bean);
		if (info == null && autoCreate)
			map.put(bean, info = new BeanUpdater.BeanChangeDescriptor(bean));
		return info;
	}

	public static void updateObject(Object bean, Map<String, ?> changeProps) {
		// Map targets take every entry as given, with no property check, no null skipping and no
		// change record.
		if(bean instanceof Map){
			Map mapBean = (Map)bean;
			mapBean.putAll(changeProps);
			return;
		}
		BeanUpdater.BeanChangeDescriptor info = getBeanChangeDescriptor(bean, true);
		BeanMap beanMap = BeanMap.create(bean);
		for (String propName : changeProps.keySet()) {
			// Keys that are not bean properties are skipped without notice.
			if (!beanMap.containsKey(propName))
				continue;
			Object newVal = changeProps.get(propName);
			// Null values are skipped, so this path never clears a property to null.
			if (newVal == null)
				continue;
			Object oldVal = beanMap.get(propName);
			if (oldVal != null && newVal != null && (oldVal instanceof Map) && (newVal instanceof Map)) {
				// map properties are merged in place instead of replaced
				Map oldMap = (Map) oldVal;
				Map newMap = (Map) newVal;
				// A merged map adds nothing to the descriptor.
				oldMap.putAll(newMap);
			} else if (!BeanUtils.equalsIgnoreType(oldVal, newVal)) {
				// updateBeanMap may convert the value before setting it. The entry below still
				// records newVal as passed in, for example the string rather than the enum it
				// became.
				updateBeanMap(beanMap, bean, propName, newVal, oldVal);
				// A value that could not be set leaves the property as it was: no change.
				if (!BeanUtils.equalsIgnoreType(oldVal, beanMap.get(propName)))
					info.addChangeEntry(propName, oldVal, newVal);
			}
		}
	}


	/**
	 * One transformer shared by all threads and calls through the JSON update path.
	 */
	static JSONTransformer jsonTransformer = new JSONTransformer();

	/**
	 * Sets the property directly and only tries a conversion when that set throws
	 * ClassCastException. A string bound for an enum or Date property is converted and set again.
	 * Any other mismatch is only printed, and the property keeps its old value, which the caller
	 * then sees as no change.
	 */
	public static void updateBeanMap(BeanMap beanMap, Object bean, String propName, Object newVal, Object oldVal) {
		try {
			beanMap.put(propName, newVal);
		} catch (ClassCastException e) {
			if (Enum.class.isAssignableFrom(beanMap.getPropertyType(propName)) && String.class.isInstance(newVal)) {
				try {
					// For example, "ACTIVE" becomes the constant of that name. A name matching no
					// constant turns into null and clears the property.
					newVal = Enum.valueOf((Class<Enum>) beanMap.getPropertyType(propName), (String) newVal);
				} catch (IllegalArgumentException ee) {
					newVal = null;
				}
				beanMap.put(propName, newVal);
			} else if (Date.class.isAssignableFrom(beanMap.getPropertyType(propName)) && String.class.isInstance(newVal)) {
				try {
					if (!StringUtils.isEmpty(String.valueOf(newVal))) {
						// parseDate throws when no pattern in DATE_FORMATS matches. The catch
						// below turns that into null, which is then set and clears the property.
						newVal = org.apache.commons.lang3.time.DateUtils.parseDate(String.valueOf(newVal), DATE_FORMATS);
					} else {
						// An empty string clears the date.
						newVal = null;
					}
				} catch (Exception ee) {
					newVal = null;
				}
				beanMap.put(propName, newVal);
			} else {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Copies each property of other that bean also has, limited to updatePropSet when it is
	 * non-null. Null values are copied too, and no change entries are recorded.
	 */
	private static void updateObjectBySpecProperties(Object bean, Object other, Set<String> updatePropSet) {
		BeanMap targetMap = BeanMap.create(bean);
		BeanMap sourceMap = BeanMap.create(other);
		for (Object propName : sourceMap.keySet()) {
			if (!targetMap.containsKey(propName))
				continue;
			if (updatePropSet != null && !updatePropSet.contains(propName))
				continue;
			Object newVal = sourceMap.get(propName);
			targetMap.put(propName, newVal);
		}
	}

	@SuppressWarnings("rawtypes")
	public static void updateObject(Object bean, Object other) {
		// Passing a null set copies every shared property.
		updateObjectBySpecProperties(bean, other, null);
	}

	public static void updateObject(Object bean, JSONObject changeProps ) {
		// A Map result goes through the recording Map path. A result of the bean's own class
		// copies only the JSON's top-level keys, without recording. Any other result is ignored.
		Object updateObj = jsonTransformer.transformJso2Pojo(changeProps);
		if(updateObj instanceof Map){
			Map<String,?> map = (Map)updateObj;
			updateObject(bean,map);
		} else if (bean.getClass().isInstance(updateObj)) {
			// Limiting the copy to keys present in the JSON leaves every property the JSON did not
			// mention untouched.
			updateObjectBySpecProperties(bean,updateObj, new HashSet<String>(ArrayUtils.asList(changeProps.keys(),String.class)));
		}
	}

	public static void updateObject(Object bean, String propName, Object value ) {
		BeanChangeDescriptor info = getBeanChangeDescriptor(bean, true);
		BeanMap beanMap = BeanMap.create(bean);
		Object oldVal = beanMap.get(propName);
		// Compares by reference, so an equal but distinct value, such as a new String with the
		// same text, is still written and recorded. Null is set like any other value.
		if (oldVal != value) {
			beanMap.put(propName, value);
			info.addChangeEntry(propName, oldVal, value);
		}
	}
	/**
	 * Records a change without touching the bean, creating the descriptor if needed. A later entry
	 * for the same property replaces this one.
	 */
	public static void addBeanChangEntry(Object bean, String propName, Object oldValue, Object newVal) {
		BeanChangeDescriptor info = getBeanChangeDescriptor(bean, true);
		info.addChangeEntry(propName,oldValue,newVal);
	}
}
