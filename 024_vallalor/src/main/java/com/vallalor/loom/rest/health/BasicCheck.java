package com.vallalor.loom.rest.health;

import com.codahale.metrics.health.HealthCheck;

/**
 * Simple healthcheck that always returns healthy.  Is used as a sanity check that health checks are registered. 
 *
 */
public class BasicCheck extends HealthCheck{

	/**
	 * Probes no dependency, so healthy says nothing about other services.
	 */
	@Override
	protected Result check() throws Exception {
		return Result.healthy();
	}
	
}
