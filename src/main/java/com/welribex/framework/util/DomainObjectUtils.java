package com.welribex.framework.util;

import com.welribex.framework.annotation.AnnotationUtils;

import java.lang.reflect.Field;

public abstract class DomainObjectUtils {

	/**
	 * The entity name is the class's simple name.
	 */
	public static String getEntityName(Class<?> clazz) {
		return clazz.getSimpleName();
	}

	/**
	 * The value of the field marked with javax.persistence.Id, or null when there is none.
	 */
	public static Object getPrimaryKeyValue(Object entity) {
		String name = AnnotationUtils.getPrimaryKeyName(entity.getClass());
		for (Class<?> c = entity.getClass(); name != null && c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(entity);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}
}
