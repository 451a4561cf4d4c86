/*
 * Supplies the primary service discovery client when both maestro.register_service_discovery_beans
 * and maestro.postgres_enabled are "true". The second is the same condition that enables the
 * database configuration, which provides the registry bean.
 */
package com.vallalor.loom.rest.spring.servicediscoverysupport;

import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnStringApplicationProperty;
import com.elverel.config.LegacyPgsqlRegistry;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Provide beans for the ServiceDiscovery mechanism.
 */
@Configuration
@ConditionalOnStringApplicationProperty(property = "maestro.register_service_discovery_beans", val = "true")
public class ServiceDiscoveryConfig {

    @Primary
    @Bean()
    @ConditionalOnStringApplicationProperty(property = "maestro.postgres_enabled", val = "true")
    public ServiceDiscoveryClient getServiceDiscoveryClient(final LegacyPgsqlRegistry legacyPgsqlRegistry) {
        final ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // Registered under the name "pgsql". @Primary makes this the client picked for by-type
        // injection when other client beans exist.
        client.register(legacyPgsqlRegistry, "pgsql");
        return client;
    }
}
