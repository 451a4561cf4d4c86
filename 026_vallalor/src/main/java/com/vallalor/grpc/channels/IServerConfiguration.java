/*
 * Supplies per-service server settings; the defaults leave message size at -1 (Netty default) and
 * return no resolver, so keepalive properties are skipped.
 */
package com.vallalor.grpc.channels;

import jakarta.annotation.Nullable;

import org.springframework.core.env.PropertyResolver;

public interface IServerConfiguration {

    boolean isServiceEnabled(String serviceName);
    int getThreadCount(String serviceName);
    int getPort(String serviceName);
    default int getMaxInboundMessageSize(String serviceName) { return -1; }
    @Nullable default PropertyResolver getPropertyResolver() {
        return null;
    }
}
