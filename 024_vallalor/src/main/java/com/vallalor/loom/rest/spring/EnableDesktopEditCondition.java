/*
 * Matches only when neither maestro.register_flow_orchestration_beans nor
 * maestro.floweditor.enabled is true, which makes it the exact opposite of EnableGrpcCondition for
 * every combination of the two properties.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableDesktopEditCondition implements Condition {

  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    return !Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.register_flow_orchestration_beans", "false")) &&
        !Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.floweditor.enabled", "false"));

  }
}
