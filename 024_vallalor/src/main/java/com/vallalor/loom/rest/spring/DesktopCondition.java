/*
 * Spring condition that selects desktop mode when maestro.desktop.app.port is a nonzero integer or
 * maestro.desktop.app.enabled is true. For example, port 0 with enabled unset does not match.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Condition to determine if the application server should start
 * in desktop mode.
 */
public class DesktopCondition implements Condition {
	  @Override
	  public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
	    Integer port = context.getEnvironment().getProperty("maestro.desktop.app.port", Integer.class);
	    Boolean isDesktop = context.getEnvironment().getProperty("maestro.desktop.app.enabled", Boolean.class);

	    return (null != port && 0 != port) || Boolean.TRUE.equals(isDesktop);
	  }
}
