package com.vallalor.service.discovery;

import java.util.Set;

/**
 * Told when the set of known services changes.
 */
public interface IServiceWatcher {
    void servicesChanged(Set<ServiceInfo> services);
}
