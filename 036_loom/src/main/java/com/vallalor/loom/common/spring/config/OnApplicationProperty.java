/*
 * Spring condition for ConditionalOnApplicationProperty that compares the annotation's expected
 * value with the environment property it names.
 */
package com.vallalor.loom.common.spring.config;

import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnApplicationProperty implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    final Map<String, Object> annotationAttributes =
        metadata.getAnnotationAttributes(ConditionalOnApplicationProperty.class.getName());

    final String name = (String) annotationAttributes.get("value");
    final String expected = (String) annotationAttributes.get("expected");
    final String configured = context.getEnvironment().getProperty(name);

    // Calling equals on expected turns an unset property (null) into false; "TRUE" does not match
    // "true".
    return expected.equals(configured);
  }
}
