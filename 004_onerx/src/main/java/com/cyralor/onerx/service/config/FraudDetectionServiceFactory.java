/*
 * Builds a client for the fraud-detection HTTP API from injected properties: base path, an
 * optional API key, and read and connect timeouts in seconds. Each call to
 * fraudDetectionServiceApi builds a new ApiClient with these settings and wraps it.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.fraud.service.client.ApiClient;
import com.cyralor.onerx.fraud.service.client.api.FraudDetectionServiceApi;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FraudDetectionServiceFactory {

  private static final Logger log = LogManager.getLogger(FraudDetectionServiceFactory.class);

  @Value("${fraud.service.base.path:http://localhost:8000}")
  private String basePath;

  @Value("${fraud.service.api.key:}")
  private String apiKey;

  @Value("${fraud.service.read.timeout.seconds:15}")
  private int readTimeoutSeconds;

  @Value("${fraud.service.connect.timeout.seconds:5}")
  private int connectTimeoutSeconds;

  private ApiClient fraudServiceApiClient() {
    ApiClient apiClient = new ApiClient().setBasePath(basePath);
    // With the default empty key, or any blank value, setApiKey is skipped and requests go out
    // without a key.
    if (StringUtils.isNotBlank(apiKey)) {
      apiClient.setApiKey(apiKey);
    }
    // Timeouts default to 15 s for reads and 5 s for connecting.
    apiClient.getHttpClient().setReadTimeout(readTimeoutSeconds, TimeUnit.SECONDS);
    apiClient.getHttpClient().setConnectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS);
    return apiClient;
  }

  public FraudDetectionServiceApi fraudDetectionServiceApi() {
    return new FraudDetectionServiceApi(fraudServiceApiClient());
  }
}
