/*
 * Matches only when maestro.cache_management.enabled is true and the REST API condition it extends
 * also matches.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class EnableCacheManagementCondition extends EnableRestApiCondition {


    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        // The cache flag is read first, so the inherited REST check runs only when it is true; a
        // missing flag defaults to "false".
        return Boolean.valueOf(context.getEnvironment().getProperty("maestro.cache_management.enabled", "false")) && super.matches(context, metadata);
    }
}
