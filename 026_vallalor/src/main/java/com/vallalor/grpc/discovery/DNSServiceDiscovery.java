/*
 * Turns URI lookups from two static helpers into IServiceLocation values, taking each location's
 * host and port straight from the URI. Single-instance lookups go through one helper and return
 * null when it yields no URI. List lookups go through the other and map every returned URI. Calls
 * without a port name pass null as the port name.
 */
package com.vallalor.grpc.discovery;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.discovery.GrpcClientSideLoadBalancerHook;
import com.vallalor.discovery.ServiceDiscoveryClient;

import jakarta.annotation.Nonnull;
import jakarta.annotation.Nullable;

import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;

public class DNSServiceDiscovery implements IServiceDiscovery {

  @Nullable
  @Override
  public IServiceLocation getSingleInstance(@Nonnull String serviceName, String portName) {
    // A null URI means nothing was found, and the caller gets null instead of a location.
    // URI.getPort() gives -1 when the URI has no port.
    final URI uri = uriForServiceWithNamedPort(serviceName, portName);

    if (null == uri) {
      return null;
    }

    return new ServiceLocation(uri.getHost(), uri.getPort());
  }

  @Nullable
  @Override
  public IServiceLocation getSingleInstance(@Nonnull String serviceName) {
    final URI uri = uriForServiceWithNamedPort(serviceName, null);

    if (null == uri) {
      return null;
    }

    return new ServiceLocation(uri.getHost(), uri.getPort());
  }

  @Nonnull
  @Override
  public List<IServiceLocation> getAllInstances(@Nonnull String serviceName) {
    return urisForServiceWithNamedPort(serviceName, null);
  }

  @Nonnull
  @Override
  public List<IServiceLocation> getAllInstances(
      @Nonnull String serviceName, @Nullable String portName) {
    return urisForServiceWithNamedPort(serviceName, portName);
  }

  @Nullable
  @VisibleForTesting
  static URI uriForServiceWithNamedPort(
      @Nonnull String serviceName, @Nullable String portName) {
    return ServiceDiscoveryClient.uriForServiceWithNamedPort(serviceName, portName);
  }

  @Nonnull
  @VisibleForTesting
  static List<IServiceLocation> urisForServiceWithNamedPort(
      @Nonnull String serviceName, @Nullable String portName) {
    // Every URI becomes one location in the same order, so an empty helper result gives an empty
    // list rather than null.
    return GrpcClientSideLoadBalancerHook.urisForServiceWithNamedPort(serviceName, portName)
        .stream()
        .map(uri -> new ServiceLocation(uri.getHost(), uri.getPort()))
        .collect(Collectors.toList());
  }
}
