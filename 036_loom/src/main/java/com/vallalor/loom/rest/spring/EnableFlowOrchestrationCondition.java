/*
 * Spring condition that lets annotated beans register only when the environment property
 * maestro.register_flow_orchestration_beans reads true.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableFlowOrchestrationCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context,
                           AnnotatedTypeMetadata metadata){
        // A missing property defaults to false; Boolean.valueOf ignores case, so "TRUE" matches
        // and any other text gives false.
        return Boolean.valueOf(
            context.getEnvironment().getProperty(
                "maestro.register_flow_orchestration_beans", "false"));
    }
}
