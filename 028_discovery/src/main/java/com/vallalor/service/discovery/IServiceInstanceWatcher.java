package com.vallalor.service.discovery;

import java.util.List;

/**
 * Told when the instances of the service it was registered for change.
 */
public interface IServiceInstanceWatcher {
    void instancesChanged(String serviceName, List<ServiceInstanceInfo> instances);
}
