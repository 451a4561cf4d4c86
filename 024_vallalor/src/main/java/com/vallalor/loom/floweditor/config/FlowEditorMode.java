package com.vallalor.loom.floweditor.config;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/** Condition that triggers if the process is running in flow editor mode. */
public class FlowEditorMode implements Condition {
  /**
   * A missing process_type defaults to the empty string, which does not match. The comparison
   * ignores case, so "FlowEditor" also matches.
   */
  @Override
  public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata metadata) {
    return conditionContext.getEnvironment().getProperty("process_type", "").equalsIgnoreCase("floweditor");
  }
}
