/*
 * Matches when maestro.register_flow_orchestration_beans or maestro.floweditor.enabled is true; a
 * missing property counts as "false", so with neither set it does not match.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableGrpcCondition implements Condition {

  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    return Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.register_flow_orchestration_beans", "false")) ||
    Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.floweditor.enabled", "false"));
  }
}
