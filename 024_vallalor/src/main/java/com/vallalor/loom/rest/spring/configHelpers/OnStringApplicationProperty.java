/*
 * Condition behind ConditionalOnStringApplicationProperty, which compares an Environment property
 * with the annotation's expected string.
 */
package com.vallalor.loom.rest.spring.configHelpers;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class OnStringApplicationProperty implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    String property = (String) metadata
        .getAnnotationAttributes(ConditionalOnStringApplicationProperty.class.getName())
        .get("property");
    // The default makes an unset property compare as "false". An annotation with val = "false"
    // therefore matches both when the property is explicitly false and when it is absent.
    String propertyValue = context.getEnvironment().getProperty(property, "false");
    if (propertyValue == null) {
      return false;
    }
    String targetValue = (String) metadata
        .getAnnotationAttributes(ConditionalOnStringApplicationProperty.class.getName())
        .get("val");
    // The comparison ignores case, so a property set to "TRUE" satisfies val = "true".
    return propertyValue.equalsIgnoreCase(targetValue);
  }
}
