package com.elverel.service.discovery;

import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.util.List;

/**
 * A source of service instances that a ServiceDiscoveryClient reads from.
 */
public interface ServiceRegistry {
    /** Reads the registry's backing store now. */
    void fetch();

    /** Begins serving; instances fetched before are kept. */
    void start();

    /** @return the instances read by the last fetch */
    List<ServiceInstanceInfo> getInstances();
}
