package com.welribex.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.cglib.beans.BeanMap;

public abstract class BeanUtils {

	/**
	 * Equal as values, or equal in their string forms, so 1 and "1" count as equal.
	 */
	public static boolean equalsIgnoreType(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.equals(b) || String.valueOf(a).equals(String.valueOf(b));
	}

	/**
	 * A map's entry or a bean's property.
	 */
	public static Object getValue(Object bean, String property) {
		if (bean instanceof Map) {
			return ((Map<?, ?>) bean).get(property);
		}
		return BeanMap.create(bean).get(property);
	}

	/**
	 * Values stored as they are: strings, numbers, booleans, characters and dates.
	 */
	public static boolean isBasicInstance(Object o) {
		return o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character || o instanceof Date;
	}

	/**
	 * Non-static, non-transient fields of the class and its superclasses below stopClass (null:
	 * up to Object), the class's own first.
	 */
	public static List<Field> getFullInstanceDeclaredEntityFields(Class<?> clazz, Class<?> stopClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != null && c != Object.class && c != stopClass; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	public static List<String> getFullInstanceDeclaredEntityFieldNames(Class<?> clazz) {
		List<String> names = new ArrayList<String>();
		for (Field field : getFullInstanceDeclaredEntityFields(clazz, null)) {
			names.add(field.getName());
		}
		return names;
	}
}
