/*
 * Marks a listener class or method for AutoDispatchEventListener: target names a Spring bean,
 * types lists event types or '*', and order sets the lifecycle phase.
 */
package com.welribex.framework.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EventHandler {
    String target() default "";
    String[] types() default {};
    int order() default 0;
}
