/*
 * Marks a class or bean method to be registered only when the application property named by
 * property equals val, ignoring case, as OnStringApplicationProperty checks.
 */
package com.vallalor.loom.rest.spring.configHelpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Conditional(OnStringApplicationProperty.class)
public @interface ConditionalOnStringApplicationProperty {
  String property();
  String val();
}
