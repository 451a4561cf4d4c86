/*
 * Matches only when maestro.rest.enabled reads as true, ignoring case; when absent it defaults to
 * "false". Subclasses combine their own flag with this check using AND.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableRestApiCondition implements Condition {

  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    return Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.rest.enabled", "false"));
  }
}
