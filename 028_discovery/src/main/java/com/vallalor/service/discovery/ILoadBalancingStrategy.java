package com.vallalor.service.discovery;

import java.util.List;

/**
 * Picks the instance to call among the instances of a service.
 */
@FunctionalInterface
public interface ILoadBalancingStrategy {
    /** @return the chosen instance, or null if there is none to choose */
    ServiceInstanceInfo chooseInstance(List<ServiceInstanceInfo> instances);
}
