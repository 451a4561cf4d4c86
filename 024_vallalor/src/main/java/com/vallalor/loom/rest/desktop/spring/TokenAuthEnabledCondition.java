package com.vallalor.loom.rest.desktop.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Configuration condition for determining if token authentication for the REST API is set up.
 * This condition needs to be applied to any configuration which requires authentication token
 * to be provided in order to access the REST API.
 */
public class TokenAuthEnabledCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // Off unless the property equals "true", ignoring case. A missing property or any other
        // value, such as "yes" or "1", leaves token authentication disabled.
        return Boolean.valueOf(context.getEnvironment().getProperty("maestro.token_auth.enabled", "false"));
    }
}
