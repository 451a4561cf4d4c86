/*
 * Builds an instance's resource name on top of ServiceUri, e.g. ("search", "n1:0") gives
 * "services/search/service_instances/n1:0". Parts are not escaped.
 */
package com.vallalor.service.discovery;

/**
 * The resource name of a service instance: "services/{service_name}/service_instances/{instance_id}".
 */
public final class ServiceInstanceUri {
    private final String m_serviceName;
    private final String m_instanceId;

    public ServiceInstanceUri(String serviceName, String instanceId) {
        m_serviceName = serviceName;
        m_instanceId = instanceId;
    }

    @Override
    public String toString() {
        return new ServiceUri(m_serviceName) + "/service_instances/" + m_instanceId;
    }
}
