/*
 * Gson-mapped record for one embedded service: its own name, the container service whose instances
 * it borrows, and the port type taken from those instances.
 */
package com.vallalor.discovery.config;

import com.google.gson.annotations.SerializedName;

public class EmbeddedServiceConfig {
    /**
     * The JSON keys drop the m_ prefix, so the file uses serviceName, containerServiceName and
     * containerPortType.
     */
    @SerializedName("serviceName")
    private String m_serviceName;

    @SerializedName("containerServiceName")
    private String m_containerServiceName;

    @SerializedName("containerPortType")
    private String m_containerPortType;

    /**
     * No-argument constructor for Gson; any field missing from the JSON stays null.
     */
    public EmbeddedServiceConfig() { }

    public EmbeddedServiceConfig(String serviceName, String containerServiceName, String containerPortType) {
        m_serviceName = serviceName;
        m_containerServiceName = containerServiceName;
        m_containerPortType = containerPortType;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    public void setServiceName(String serviceName) { m_serviceName = serviceName; }

    public String getContainerServiceName() {
        return m_containerServiceName;
    }

    public void setContainerServiceName(String containerServiceName) {
        m_containerServiceName = containerServiceName;
    }

    public String getContainerPortType() {
        return m_containerPortType;
    }

    public void setContainerPortType(String containerPortType) {
        m_containerPortType = containerPortType;
    }
}
