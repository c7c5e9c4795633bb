/*
 * Placed on an entity class, it lists that class's compound indexes, and each Index names its own
 * fields; it is kept at runtime for reflection.
 */
package com.welribex.framework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The compound indexes of an entity class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Indexes {
    Index[] value();
}
