/*
 * Registers SingleTenantVizportalAdaptorFactory, built from the PrepAppContext bean, as the
 * VizportalAdaptorFactory. The guard uses the ConditionalOnApplicationProperty from the common
 * spring config package, not the configHelpers one, and passes
 * maestro.authentication.multi_tenancy with an expected value of off.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.common.spring.config.ConditionalOnApplicationProperty;
import com.vallalor.loom.rest.vizportal.SingleTenantVizportalAdaptorFactory;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class VizportalConfig {
  @Bean
  @ConditionalOnApplicationProperty(value = "maestro.authentication.multi_tenancy", expected = "off")
  public VizportalAdaptorFactory getSingleTenantAdaptor(PrepAppContext appContext) {
    return new SingleTenantVizportalAdaptorFactory(appContext);
  }
}
