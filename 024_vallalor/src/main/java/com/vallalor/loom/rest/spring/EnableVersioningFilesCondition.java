/*
 * Matches only when both maestro.versioning_files.enabled and the inherited maestro.rest.enabled
 * check are true; either property missing counts as "false".
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableVersioningFilesCondition extends EnableRestApiCondition {

  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
    return Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.versioning_files.enabled", "false")) &&
        super.matches(conditionContext, annotatedTypeMetadata);
  }
}
