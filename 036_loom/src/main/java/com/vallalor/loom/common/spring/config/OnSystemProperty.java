/*
 * Spring condition for ConditionalOnSystemProperty that looks up the annotation's property name
 * with System.getProperty and tests it as a boolean.
 */
package com.vallalor.loom.common.spring.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnSystemProperty implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    final String property =
        (String)
            metadata
                .getAnnotationAttributes(ConditionalOnSystemProperty.class.getName())
                .get("value");

    // An unset property gives null, which parses as false; parsing ignores case, so "TRUE" passes.
    return Boolean.parseBoolean(System.getProperty(property));
  }
}
