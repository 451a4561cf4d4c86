/*
 * Loads a configuration class or bean method only when a Spring environment property equals an
 * expected string.
 */
package com.vallalor.loom.common.spring.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Conditional(OnApplicationProperty.class)
public @interface ConditionalOnApplicationProperty {

  String value();

  // Compared case-sensitively, and a property that is not set never matches.
  String expected() default "true";
}
