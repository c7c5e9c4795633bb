package com.welribex.framework.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A MongoDB index: on a field it indexes that field unless fields are given; inside @Indexes it
 * names its fields.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Index {
    String name() default "";

    boolean unique() default false;

    Field[] fields() default {};

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Field {
        String key();

        boolean asc() default true;
    }
}
