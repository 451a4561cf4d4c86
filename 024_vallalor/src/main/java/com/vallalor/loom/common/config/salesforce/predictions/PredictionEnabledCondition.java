/*
 * Spring condition that enables the prediction configurations only when maestro.prediction.mode is
 * v1 or v2, ignoring case.
 */
package com.vallalor.loom.common.config.salesforce.predictions;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class PredictionEnabledCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String mode = conditionContext.getEnvironment().getProperty("maestro.prediction.mode");
        // An unset property gives null, and equalsIgnoreCase(null) is false, so prediction stays
        // off. "V2" matches, and any other value such as "v3" does not.
        return "v1".equalsIgnoreCase(mode) || "v2".equalsIgnoreCase(mode);
    }
}
