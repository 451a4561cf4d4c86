/*
 * Spring configuration that wires the license-activation observer. Its four collaborators are
 * injected once through the constructor and passed to a single ActivateLicenseObserver bean.
 * Because that observer subscribes itself when constructed, creating this bean is what attaches it
 * to the LicensingContext.
 */
package com.vallalor.loom.rest.observers;

import com.vallalor.loom.common.security.PrepAppContext;
import com.vallalor.loom.lang.LoomCompiler;
import com.vallalor.loom.rest.impl.LicensingContext;
import com.vallalor.loom.rest.services.TelemetryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class ObserverConfig {

  private final LicensingContext licensingContext;
  private final TelemetryService telemetryService;
  private final PrepAppContext appContext;
  private final LoomCompiler loomCompiler;

  @Autowired
  public ObserverConfig(
      LicensingContext licensingContext,
      TelemetryService telemetryService,
      PrepAppContext appContext,
      LoomCompiler loomCompiler) {
    this.licensingContext = licensingContext;
    this.telemetryService = telemetryService;
    this.appContext = appContext;
    this.loomCompiler = loomCompiler;
  }

  /**
   * Singleton scope makes Spring build the observer once, so it is registered on the licensing
   * context a single time. The bean is exposed only as IObserver.
   */
  @Bean
  @Scope(BeanDefinition.SCOPE_SINGLETON)
  public IObserver getActivateLicenseObserver() {
    return new ActivateLicenseObserver(
        licensingContext, telemetryService, appContext, loomCompiler);
  }
}
