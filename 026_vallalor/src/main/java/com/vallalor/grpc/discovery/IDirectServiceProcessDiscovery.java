/*
 * Declares lookups of one specific service process by host or host set and process number.
 * Implementations that do not override the port-typed variants return null from them.
 */
package com.vallalor.grpc.discovery;

import java.util.Set;

public interface IDirectServiceProcessDiscovery {

  IServiceLocation getInstanceOnHost(String serviceName, String host, int procNum);
  default IServiceLocation getInstanceOnHost(String serviceName, String portType, String host, int procNum) {return null;}

  IServiceLocation getInstanceOnHosts(String serviceName, Set<String> hosts, int procNum);
  default IServiceLocation getInstanceOnHosts(String serviceName, String portType, Set<String> hosts, int procNum) {return null;}
}
