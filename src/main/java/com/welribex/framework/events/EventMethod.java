/*
 * Runtime-retained annotation for methods, carrying a single string that is empty by default.
 */
package com.welribex.framework.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EventMethod {
    String value() default "";
}
