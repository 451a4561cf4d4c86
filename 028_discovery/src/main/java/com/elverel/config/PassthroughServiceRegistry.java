/*
 * Serves the instances listed in the node's registry file. Each fetch reads the file through
 * ServiceRegistryInfoFile, parses it with a throwaway JsonServiceRegistry and publishes the
 * resulting list. start only logs, and the pod name is used nowhere else.
 */
package com.elverel.config;

import com.elverel.service.discovery.JsonServiceRegistry;
import com.elverel.service.discovery.ServiceRegistry;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the node's service registry file through as it is: each fetch reads the file again.
 */
public class PassthroughServiceRegistry implements ServiceRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(PassthroughServiceRegistry.class);

    private final ServiceRegistryInfoFile m_file;
    private final String m_podName;
    /**
     * Volatile, so a reader on another thread sees the list set by the last fetch. It is empty
     * until the first fetch.
     */
    private volatile List<ServiceInstanceInfo> m_instances = Collections.emptyList();

    public PassthroughServiceRegistry(ServiceRegistryInfoFile file, String podName) {
        m_file = file;
        m_podName = podName;
    }

    @Override
    public void fetch() {
        // If reading or parsing throws, the assignment below is skipped and the previous list
        // stays in place.
        JsonServiceRegistry registry = new JsonServiceRegistry(m_file.read());
        registry.fetch();
        m_instances = registry.getInstances();
    }

    @Override
    public void start() {
        LOGGER.info("Service registry for pod {} passes through {}", m_podName, m_file.getPath());
    }

    @Override
    public List<ServiceInstanceInfo> getInstances() {
        return m_instances;
    }
}
