/*
 * Declares service lookups of one instance or all instances, optionally narrowed by port type.
 * Port-typed variants return null unless an implementation overrides them.
 */
package com.vallalor.grpc.discovery;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface IServiceDiscovery {
  IServiceLocation getSingleInstance(String serviceName);
  default IServiceLocation getSingleInstance(String serviceName, String portType) {return null;}

  List<IServiceLocation> getAllInstances(String serviceName);
  default List<IServiceLocation> getAllInstances(String serviceName, String portType) {return null;}
}
