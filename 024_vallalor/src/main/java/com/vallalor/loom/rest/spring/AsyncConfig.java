/*
 * Sets the default timeout for asynchronous Spring MVC requests from
 * maestro.async.request_timeout_ms, falling back to 60000 ms (one minute) when the property is
 * absent.
 */
package com.vallalor.loom.rest.spring;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class AsyncConfig implements WebMvcConfigurer {

  @Value("${maestro.async.request_timeout_ms:60000}")
  private long asyncTimeout;

  @Override
  public void configureAsyncSupport(AsyncSupportConfigurer configurer) {
    configurer.setDefaultTimeout(asyncTimeout);
  }

}
