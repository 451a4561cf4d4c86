/*
 * Builds a scheduler-service client that sends an API key in the x-1rx-apikey header on every
 * request and uses 60-second read and connect timeouts. Each call to schedulerServiceApi creates a
 * new client.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.scheduler.client.ApiClient;
import com.cyralor.onerx.scheduler.client.api.SchedulerServiceApi;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SchedulerServiceFactory {

	private static final Logger log = LogManager.getLogger(SchedulerServiceFactory.class);

	/**
	 * This property has no default, so startup fails with an unresolved placeholder if
	 * scheduler.service.base.path is not set.
	 */
	@Value("${scheduler.service.base.path}")
	private String basePath;

	@Value("${scheduler.service.api.key:SCHEDULER_API_KEY_PLACEHOLDER}")
	private String apikey;

	private ApiClient schedulerServiceApiClient() {
		ApiClient apiClient = new ApiClient().setBasePath(basePath);
		apiClient.addDefaultHeader("x-1rx-apikey", apikey);
		apiClient.getHttpClient().setReadTimeout(60, TimeUnit.SECONDS);
		apiClient.getHttpClient().setConnectTimeout(60, TimeUnit.SECONDS);
		return apiClient;
	}

	public SchedulerServiceApi schedulerServiceApi() {
		return new SchedulerServiceApi(schedulerServiceApiClient());
	}

}
