/*
 * Holds one shared Failsafe retry policy for remote service calls. Transient server-side and
 * resource-exhausted failures are retried with growing delays, while a not-found error stops
 * retrying at once.
 */
package com.vallalor.loom.utils;

import com.vallalor.microservices.status.client.RemoteResourceExhaustedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceDeadlineExceededException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.vallalor.microservices.status.service.ServiceUnavailableException;
import com.vallalor.microservices.status.service.ServiceUnknownErrorException;

import java.util.concurrent.TimeUnit;

import net.jodah.failsafe.RetryPolicy;

public class RetryPolicies {
  /**
   * Backoff starts at 100 ms and doubles up to a 2000 ms cap. With at most three retries the waits
   * run 100, 200 and 400 ms, giving four attempts in all.
   */
  public static final RetryPolicy ROBUST_GRPC_RETRY_POLICY = new RetryPolicy()
          .retryOn(ServiceInternalErrorException.class)
          .retryOn(ServiceDeadlineExceededException.class)
          .retryOn(ServiceUnavailableException.class)
          .retryOn(ServiceUnknownErrorException.class)
          .retryOn(RemoteResourceExhaustedException.class)
          .abortOn(RemoteResourceNotFoundException.class)
          .withBackoff(100, 2000, TimeUnit.MILLISECONDS)
          .withMaxRetries(3);
}
