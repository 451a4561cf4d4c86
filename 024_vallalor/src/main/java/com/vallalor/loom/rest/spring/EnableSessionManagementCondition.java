/*
 * Matches only when maestro.sessionmanagement.enabled reads as "true", ignoring case; an absent
 * property defaults to "false", and any other value, such as "yes", also leaves it off.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableSessionManagementCondition implements Condition {

  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    return Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.sessionmanagement.enabled", "false"));
  }
}
