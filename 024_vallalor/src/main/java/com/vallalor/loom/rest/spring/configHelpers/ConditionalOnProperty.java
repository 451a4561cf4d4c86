/*
 * Marks a class or bean method to be registered only when the JVM system property named by value
 * is true. OnSystemProperty performs the check and bypasses Spring's Environment.
 */
package com.vallalor.loom.rest.spring.configHelpers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Conditional(OnSystemProperty.class)
public @interface ConditionalOnProperty {   
  String value();
}
