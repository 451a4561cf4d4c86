package com.elverel.instrumentation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the instrumentation event recorded for calls of the annotated method or of the methods of
 * the annotated class.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Instrumented {
    /**
     * The event name, dot-separated, e.g. "getFlows.flows".
     */
    String value();
}
