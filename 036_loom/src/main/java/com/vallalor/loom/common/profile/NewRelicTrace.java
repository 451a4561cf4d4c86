/*
 * A method annotation kept at runtime that carries tracing options. Both string options default to
 * NULL, and dispatcher defaults to false.
 */
package com.vallalor.loom.common.profile;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NewRelicTrace {

    String NULL = "";

    String metricName() default NULL;

    boolean dispatcher() default false;

    String tracerFactoryName() default NULL;
}
