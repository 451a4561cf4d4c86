/*
 * Marks a class or bean method to be registered only when the application property named by value
 * reads as true, as OnApplicationProperty decides.
 */
package com.vallalor.loom.rest.spring.configHelpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Conditional(OnApplicationProperty.class)
public @interface ConditionalOnApplicationProperty {
  String value();
}
