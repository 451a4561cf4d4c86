/*
 * Collects every ILicensingService bean into a map keyed by its ServiceType and wraps that map in
 * the bean named licensingContext.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.rest.impl.LicensingContext;
import com.vallalor.loom.rest.services.ILicensingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LicensingConfig {

  @Bean
  public Map<ServiceType, ILicensingService> licensingServiceMap(List<ILicensingService> licensingServices) {
    final Map<ServiceType, ILicensingService> licensingServiceMap = new HashMap<>();
    for (final ILicensingService service : licensingServices) {
      // HashMap.put keeps the last service seen for a type, so two services that return the same
      // type leave only one entry; an empty list gives an empty map.
      licensingServiceMap.put(service.getType(), service);
    }
    return licensingServiceMap;
  }

  @Bean(name = "licensingContext")
  public LicensingContext getLicensingContext(Map<ServiceType, ILicensingService> serviceMap) {
    return new LicensingContext(serviceMap);
  }

  public enum ServiceType {
    TABLEAU,
    SALESFORCE_AUTH
  }

}
