/*
 * Spring bean definitions for the discovery process: the embedded-service list read from a
 * classpath JSON file, the backing discovery client over the node's service registry, and the
 * network address provider.
 */
package com.vallalor.discovery.app;

import com.vallalor.discovery.config.EmbeddedServiceConfigReader;
import com.vallalor.discovery.config.IEmbeddedServiceConfigProvider;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.service.discovery.ServiceDiscoveryClient;
import com.vallalor.utils.net.INetworkAddressProvider;
import com.vallalor.utils.net.NetworkAddressProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DiscoveryServiceConfig {
    @Bean
    public IEmbeddedServiceConfigProvider embeddedServiceConfigProvider() {
        // The file is read once, when the bean is created, and a missing or unreadable resource
        // makes context startup fail.
        return new EmbeddedServiceConfigReader( "/embedded-services.json" );
    }

    /**
     * The services and instances served come from the node's service registry file (the directory
     * named by -Dservice.registry.directory), re-read every few seconds.
     */
    @Bean
    public IServiceDiscoveryClient serviceDiscoveryClient() {
        ServiceDiscoveryClient client = new ServiceDiscoveryClient();
        // The registry is labelled with the POD_NAME environment variable, and register, refresh
        // and start all run before the bean is returned, so anything injected with this client
        // gets one that has already been started.
        client.register(new PassthroughServiceRegistry(new ServiceRegistryInfoFile(), System.getenv("POD_NAME")), null);
        client.refresh(false);
        client.start();
        return client;
    }

    @Bean
    public INetworkAddressProvider networkAddressProvider() {
        return new NetworkAddressProvider();
    }
}
