package com.welribex.framework.util;

import com.welribex.framework.annotation.AnnotationUtils;

import java.lang.reflect.Field;

import org.springframework.util.ReflectionUtils;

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
		Field field = name == null ? null : ReflectionUtils.findField(entity.getClass(), name);
		if (field == null) {
			return null;
		}
		ReflectionUtils.makeAccessible(field);
		return ReflectionUtils.getField(field, entity);
	}
}
