/*
 * Condition behind ConditionalOnProperty, which reads only JVM system properties, so values from
 * application properties files or environment variables have no effect.
 */
package com.vallalor.loom.rest.spring.configHelpers;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnSystemProperty implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    String property = (String) metadata
        .getAnnotationAttributes(ConditionalOnProperty.class.getName())
        .get("value");

    // Boolean.parseBoolean returns false for null, so an unset property does not match, while
    // -Dname=TRUE does match.
    return Boolean.parseBoolean(System.getProperty(property));
  }

}
