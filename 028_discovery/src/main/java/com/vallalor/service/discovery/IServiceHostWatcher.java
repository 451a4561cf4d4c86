package com.vallalor.service.discovery;

import java.util.Set;

/**
 * Told when the set of hosts that run service instances changes.
 */
public interface IServiceHostWatcher {
    void hostsChanged(Set<String> hosts);
}
