package com.vallalor.grpc.discovery;

import com.google.common.base.MoreObjects;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;

import java.util.Objects;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Default implementation of service location.
 */
@ThreadSafe
public class ServiceLocation implements IServiceLocation {

    private final String m_host;
    private final int m_port;

    public ServiceLocation(String host, int port) {
        m_host = host;
        m_port = port;
    }

    /**
     * @return the host 
     */
    public String getHost() {
        return m_host;
    }

    /**
     * @return the port
     */
    public int getPort() {
        return m_port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclasses with the same host and port compare equal.
        if (!(o instanceof ServiceLocation)) return false;
        ServiceLocation location = (ServiceLocation) o;

        // Objects.equals tolerates a null host.
        return m_port == location.m_port && Objects.equals(m_host, location.m_host);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal locations hash alike.
        return Objects.hash(m_host, m_port);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("host", m_host)
                          .add("port", m_port)
                          .toString();
    }

    /**
     * Creates an instance of ServiceLocation for the given ServiceInstanceInfo.
     *
     * @param instanceInfo discovered by the service discovery client
     * @param portType (may be null), to use instead of the default
     *
     * @return new ServiceLocation, or null if the instanceInfo was null
     */
    public static ServiceLocation toServiceLocation(ServiceInstanceInfo instanceInfo, String portType) {

        if (null == instanceInfo) {
            return null;
        }

        // Without an explicit port type, the standard port choice below applies.
        if (null == portType) {
            StandardPort standardPortType = getServiceInstanceInfoPortType(instanceInfo);
            return new ServiceLocation(instanceInfo.getHost(), instanceInfo.getPort(standardPortType));
        }

        // An explicit port type is looked up by name with no fallback.
        return new ServiceLocation(instanceInfo.getHost(), instanceInfo.getPort(portType));
    }

    private static StandardPort getServiceInstanceInfoPortType(ServiceInstanceInfo instanceInfo) {
        // GRPC is preferred. PRIMARY is used without checking hasPort.
        return instanceInfo.hasPort(StandardPort.GRPC) ? StandardPort.GRPC : StandardPort.PRIMARY;
    }
}
