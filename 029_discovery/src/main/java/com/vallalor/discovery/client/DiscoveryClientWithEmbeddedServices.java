/*
 * Discovery client that adds configured embedded services on top of a backing client. An embedded
 * service has no instances of its own; its instances are those of its container service, renamed
 * and cut down to one port type. Listing services merges both sources. Instance lookup takes the
 * embedded path when the name is configured and otherwise goes to the backing client. Watcher
 * registration is left to the base class.
 */
package com.vallalor.discovery.client;

import com.google.common.collect.ImmutableMap;
import com.vallalor.discovery.config.EmbeddedServiceConfig;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DiscoveryClientWithEmbeddedServices extends SimpleDiscoveryClient {
    /**
     * Keyed by embedded service name and never changed after construction.
     */
    private final ImmutableMap<String, EmbeddedServiceConfig> m_embeddedServices;
    private final IServiceDiscoveryClient m_backingClient;

    public DiscoveryClientWithEmbeddedServices(IServiceDiscoveryClient backingClient,
                                               List<EmbeddedServiceConfig> embeddedServiceConfigs) {
        m_backingClient = backingClient;
        // Collectors.toMap throws IllegalStateException when two configs share a service name, so
        // duplicate names make construction fail.
        Map<String, EmbeddedServiceConfig> map = mapNameToConfig(embeddedServiceConfigs);
        m_embeddedServices = ImmutableMap.<String, EmbeddedServiceConfig>builder().putAll( map ).build();
    }

    private Map<String, EmbeddedServiceConfig> mapNameToConfig( List<EmbeddedServiceConfig> embeddedServiceConfigs ) {
        return embeddedServiceConfigs.stream().collect(Collectors.toMap(
                EmbeddedServiceConfig::getServiceName,
                Function.identity()
        ));
    }

    @Override
    public Set<ServiceInfo> findServices() {
        Stream<ServiceInfo> configuredServices = m_embeddedServices.keySet().stream().map( ServiceInfo::new );
        Stream<ServiceInfo> realServices = m_backingClient.findServices().stream();
        return Stream.concat(realServices, configuredServices)
                .collect(Collectors.toSet());
    }

    @Override
    public List<ServiceInstanceInfo> findInstances(String serviceName) {
        EmbeddedServiceConfig embeddedConfig = m_embeddedServices.get( serviceName );
        if( embeddedConfig == null )
            return m_backingClient.findInstances( serviceName );
        List<ServiceInstanceInfo> infos = m_backingClient.findInstances( embeddedConfig.getContainerServiceName() );
        // Example: embedded service search with container host and port type http returns each
        // host instance under the name search, with the same id and host.
        return infos.stream().map( i -> createServiceInfo( i, embeddedConfig ) ).collect( Collectors.toList() );
    }

    /**
     * Keeps only the container's port of the configured type, and every other port on the instance
     * is dropped.
     */
    private ServiceInstanceInfo createServiceInfo( ServiceInstanceInfo info, EmbeddedServiceConfig config ) {
        int port = info.getPort( config.getContainerPortType() );
        Map<String, Integer> portMap = new HashMap<>();
        portMap.put( config.getContainerPortType(), port );
        return new ServiceInstanceInfo( config.getServiceName(), info.getId(), info.getHost(), portMap );
    }
}
