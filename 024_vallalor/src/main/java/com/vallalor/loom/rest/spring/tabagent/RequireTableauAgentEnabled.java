/*
 * Runtime marker. The aspect's @annotation pointcut intercepts methods carrying it and runs the
 * enablement check first.
 */
package com.vallalor.loom.rest.spring.tabagent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequireTableauAgentEnabled {
}
