/*
 * Port and thread settings for the columbo gRPC server, read from Spring properties, with the same
 * values returned for every service name.
 */
package com.vallalor.discovery.grpc;

import com.vallalor.grpc.channels.IServerConfiguration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ColumboServerConfiguration implements IServerConfiguration {
    public static final String PORT_CONFIG_KEY = "tabadminagent.columbo.port";

    /**
     * This property has no default, so it must be set for the context to start. restartServer may
     * later overwrite it through setPort.
     */
    @Value("${tabadminagent.columbo.port}")
    private int m_port;

    @Value("${tabadminagent.columbo.threads:0}")
    private int m_threadCount;

    @Override
    public boolean isServiceEnabled(String serviceName) {
        return true;
    }

    @Override
    public int getThreadCount(String serviceName) {
        return m_threadCount;
    }

    @Override
    public int getPort(String serviceName) {
        return m_port;
    }

    public void setPort( int newPort ) { m_port = newPort; }
}
