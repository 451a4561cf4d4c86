/*
 * Loads a configuration class or bean method only when the named JVM system property, read
 * directly rather than through Spring's environment, is true.
 */
package com.vallalor.loom.common.spring.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Conditional(OnSystemProperty.class)
public @interface ConditionalOnSystemProperty {

  String value();
}
