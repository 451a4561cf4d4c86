/*
 * Supplies the list of embedded-service definitions.
 */
package com.vallalor.discovery.config;

import java.util.List;

public interface IEmbeddedServiceConfigProvider {
    List<EmbeddedServiceConfig> getEmbeddedServiceConfigs();
}
