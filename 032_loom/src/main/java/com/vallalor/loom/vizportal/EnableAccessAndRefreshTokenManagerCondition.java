/*
 * Spring condition that matches only when the property maestro.register_token_manager_component
 * reads as true, ignoring case; if the property is absent it falls back to false, and any other
 * value also fails to match.
 */
package com.vallalor.loom.vizportal;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableAccessAndRefreshTokenManagerCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        return Boolean.valueOf(conditionContext.getEnvironment().getProperty("maestro.register_token_manager_component","false"));
    }
}
