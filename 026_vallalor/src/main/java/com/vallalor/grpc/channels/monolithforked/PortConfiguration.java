/*
 * Finds a service's port in properties by trying three key patterns in turn. Each key is prefixed
 * with "worker<id>." when worker_id is present, and MISSING_PORT is returned when none of the keys
 * is set. ConfigurableServiceDiscovery compares the result against that sentinel.
 */
package com.vallalor.grpc.channels.monolithforked;

import jakarta.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Service;

@Service
public class PortConfiguration {
    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Sentinel returned when no key matches; callers test for it with ==.
     */
    public static final int MISSING_PORT = -1;
    private final PropertyResolver m_props;

    @Inject
    public PortConfiguration(final PropertyResolver propResolver) {
        m_props = propResolver;
    }

    public int getServicePort(final String serviceName) {
        final int procId = m_props.getProperty("procid", Integer.class, 0);
        final String processType = m_props.getProperty("process_type", "vizportal");
        String nodePrefix = "";

        // The prefix is added only when worker_id is present. If it is, even a missing value
        // parses with default 0 into "worker0.".
        if(m_props.containsProperty("worker_id")) {
            final int workerId = m_props.getProperty("worker_id", Integer.class, 0);
            nodePrefix = String.format("worker%d.", workerId);
        }

        // Worked example: worker_id=2, process_type unset (so "vizportal"), procid=1, serviceName
        // "search". The keys tried are "worker2.vizportal_1.microservice.search.port", then
        // "worker2.search_1.port", then "worker2.vizportal_1.search.port".
        String portKey = nodePrefix + processType + "_" + procId + ".microservice." + serviceName + ".port";
        int port = m_props.getProperty(portKey, Integer.class, MISSING_PORT);
        if(MISSING_PORT == port) {
            m_logger.debug("Could not find {} microservice port key '{}'.", serviceName, portKey);
            portKey = nodePrefix + serviceName + "_" + procId + ".port";
            port = m_props.getProperty(portKey, Integer.class, MISSING_PORT);
        }

        if(MISSING_PORT == port) {
            m_logger.debug("Could not find {} microservice port key '{}'.", serviceName, portKey);
            portKey = nodePrefix + processType + "_" + procId + "." + serviceName + ".port";
            port = m_props.getProperty(portKey, Integer.class, MISSING_PORT);
        }

        // Reaching here with MISSING_PORT means all three keys were absent, and the sentinel is
        // returned unchanged.
        if(MISSING_PORT == port) {
            m_logger.debug("Could not find {} microservice port key '{}'.", serviceName, portKey);
            m_logger.debug("No port was found in configuration. Try to remove service '{}' from topology and re-add it or check its control log for configuration errors.",
                processType
            );
        }
        else {
            m_logger.debug("Found port {} for microservice {} using key '{}'.", port, serviceName, portKey);
        }

        return port;
    }
}
