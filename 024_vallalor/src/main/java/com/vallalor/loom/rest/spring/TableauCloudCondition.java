/*
 * Spring condition that matches only when the property saas.enabled is "true" in any case. An
 * absent property defaults to "false", and other values such as "yes" or "1" do not match.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class TableauCloudCondition implements Condition {

  @Override
  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
    return Boolean.valueOf(context.getEnvironment().getProperty("saas.enabled", "false"));
  }
}
