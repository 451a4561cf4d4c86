/*
 * Builds the resource path that names one port type on one service instance. toString joins the
 * three parts without escaping or null checks, so a null part appears as the text "null".
 */
package com.vallalor.discovery.grpc;

import com.vallalor.service.discovery.ServiceInstanceInfo;

/**
 * Container to parse out the specific port type URI string
 *
 * The URI format is `services/{service_name}/service_instances/{instance_id}/ports/{type}`
 *
 */
public class PortTypeMappingUri {

    private final String m_serviceName;
    private final String m_instanceId;
    private final String m_portType;

    /**
     * Reads the service name and instance id from the instance info.
     */
    public PortTypeMappingUri(ServiceInstanceInfo instanceInfo, String portType) {
        this(instanceInfo.getService(), instanceInfo.getId(), portType);
    }

    public PortTypeMappingUri(String serviceName, String instanceId, String portType) {

        m_serviceName = serviceName;
        m_instanceId = instanceId;
        m_portType = portType;
    }

    /**
     * Example: ("search", "a1", "http") gives "services/search/service_instances/a1/ports/http".
     */
    @Override
    public String toString() {
        return "services/" + m_serviceName
                + "/service_instances/" + m_instanceId
                + "/ports/" + m_portType;
    }
}
