package com.welribex.framework.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Id;

public abstract class AnnotationUtils {

    /**
     * Methods of the class and its superclasses carrying the annotation, whatever their access; a
     * method overridden below is given once, as the subclass declares it.
     */
    public static Method[] getAnnotationMethods(Class<?> clazz, Class<? extends Annotation> annotation) {
        List<Method> methods = new ArrayList<Method>();
        Set<String> signatures = new HashSet<String>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                String signature = method.getName() + Arrays.toString(method.getParameterTypes());
                if (signatures.add(signature) && method.isAnnotationPresent(annotation)) {
                    methods.add(method);
                }
            }
        }
        return methods.toArray(new Method[methods.size()]);
    }

    /**
     * Name of the field marked with javax.persistence.Id in the class or a superclass, else null.
     */
    public static String getPrimaryKeyName(Class<?> clazz) {
        Map<String, Id> ids = getFieldAnnotationsWithSupers(clazz, Id.class);
        return ids.isEmpty() ? null : ids.keySet().iterator().next();
    }

    /**
     * Field name to annotation, over the class and its superclasses; the subclass field comes
     * first and wins a shared name.
     */
    public static <A extends Annotation> Map<String, A> getFieldAnnotationsWithSupers(Class<?> clazz, Class<A> annotation) {
        Map<String, A> map = new LinkedHashMap<String, A>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                A a = field.getAnnotation(annotation);
                if (a != null && !map.containsKey(field.getName())) {
                    map.put(field.getName(), a);
                }
            }
        }
        return map;
    }
}
