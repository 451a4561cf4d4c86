/*
 * Resolves a service's location from Spring properties. A location is returned only when the
 * service's enabled flag is true and PortConfiguration yields a port. The host defaults to
 * localhost, and getAllInstances wraps the single result in a list of zero or one element.
 */
package com.vallalor.grpc.channels.monolithforked;

import com.vallalor.grpc.discovery.IServiceDiscovery;
import com.vallalor.grpc.discovery.IServiceLocation;
import com.vallalor.grpc.discovery.ServiceLocation;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Service;

/**
 * ServiceDiscovery that reads endpoints from static configuration.
 */
@Service
public class ConfigurableServiceDiscovery implements IServiceDiscovery {
    private final Logger m_logger = LoggerFactory.getLogger(ConfigurableServiceDiscovery.class);
    private final PropertyResolver m_props;
    private final PortConfiguration m_portConfiguration;

    @Inject
    public ConfigurableServiceDiscovery(final PropertyResolver props, final PortConfiguration portConfig) {
        m_props = props;
        m_portConfiguration = portConfig;
    }

    @Override
    public IServiceLocation getSingleInstance(final String serviceName) {
        // The default false means a missing flag disables the service. For example, serviceName
        // "search" reads "vizportal.search.server.enabled" and later "vizportal.search.host".
        final boolean enabled = Boolean.valueOf(
                m_props.getProperty("vizportal." + serviceName + ".server.enabled", Boolean.class, false));
        if (!enabled) {
            m_logger.info(serviceName + " gRPC server is not configured or was disabled and will not start");
            return null;
        }

        // default property value is for definitive local host
        final String hostKey = "vizportal." + serviceName + ".host";
        final String host = m_props.getProperty(hostKey, String.class, "localhost");

        final int port = m_portConfiguration.getServicePort(serviceName);
        // Callers of getSingleInstance must handle null: it is returned both for a disabled
        // service and for one with no configured port.
        if (PortConfiguration.MISSING_PORT == port) {
            m_logger.error(serviceName + " gRPC server port was not configured properly" +
                    " and the service will not start."
            );
            return null;
        }

        return new ServiceLocation(host, port);
    }

    @Override
    public List<IServiceLocation> getAllInstances(final String serviceName) {
        final IServiceLocation singleInstance = getSingleInstance(serviceName);
        // A null single instance becomes an empty list, so callers of getAllInstances never see
        // null.
        return null == singleInstance ? Collections.emptyList() : Collections.singletonList(singleInstance);
    }
}
