package com.vallalor.service.discovery;

import java.util.List;
import java.util.Set;

/**
 * Looks up services and their instances, and notifies registered watchers of changes.
 */
public interface IServiceDiscoveryClient {
    Set<ServiceInfo> findServices();

    /** @return the instances of the service; empty if it has none or is unknown */
    List<ServiceInstanceInfo> findInstances(String serviceName);

    void register(IServiceWatcher watcher);

    void unregister(IServiceWatcher watcher);

    void register(IServiceInstanceWatcher instanceWatcher, String serviceName);

    void unregister(IServiceInstanceWatcher instanceWatcher, String serviceName);

    void register(IServiceClusterWatcher clusterWatcher);

    void unregister(IServiceClusterWatcher clusterWatcher);

    void register(IServiceHostWatcher hostWatcher);

    void unregister(IServiceHostWatcher hostWatcher);
}
