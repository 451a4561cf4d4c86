/*
 * Provides the shared PrepAppContext bean from the native local database path and the OS user
 * locale.
 */
package com.vallalor.loom.common.config;

import com.vallalor.loom.common.security.EmptyAppContext;
import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.nativeapi.LoomNativeEnvironment;
import com.vallalor.loom.rest.services.ILocaleService;
import com.vallalor.loom.rest.spring.MaestroAppConfigurationProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration("CommonSecurityConfig")
public class SecurityConfig {
  @Autowired private MaestroAppConfigurationProperties appConfigurationProperties;

  @Autowired private ILocaleService localService;

  @Bean
  public PrepAppContext getDefaultAppContext() {
    // The bean is whatever EmptyAppContext.setInstance returns. localService must already be
    // injected here, which field injection ensures before Spring calls this bean method.
    return EmptyAppContext.setInstance(
        LoomNativeEnvironment.getLocalDatabasePath(), localService.getOsUserLocale());
  }
}
