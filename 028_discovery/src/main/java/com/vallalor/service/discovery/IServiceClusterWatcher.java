package com.vallalor.service.discovery;

import java.util.List;
import java.util.Map;

/**
 * Told when anything in the cluster changes; receives every service with its instances.
 */
public interface IServiceClusterWatcher {
    void clusterChanged(Map<String, List<ServiceInstanceInfo>> instancesByService);
}
