/*
 * Resolves one fixed service, set of hosts and process number that are bound at construction.
 * Every lookup ignores the service name passed in. Each lookup asks an internally built
 * GrpcDiscoveryServerClient for the first instance of the bound service that runs on one of the
 * bound hosts and whose id carries the bound process number. StatusException failures from that
 * lookup are logged with the service and hosts, then rethrown.
 */
package com.vallalor.grpc.discovery;

import com.google.common.collect.ImmutableSet;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.microservices.status.service.StatusException;
import com.vallalor.service.discovery.ILoadBalancingStrategy;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostProcNumServiceDiscovery implements IServiceDiscovery {

  private static final Logger LOGGER =
          LoggerFactory.getLogger(HostProcNumServiceDiscovery.class);
  /**
   * Built inside the constructor over its own channel to the discovery service at the given host
   * and port. It is not shared with other instances.
   */
  private final GrpcDiscoveryServerClient m_grpcDiscoveryServerClient;

  private final String m_service;
  private final Set<String> m_hosts;
  private final int m_procId;

  /**
   * @deprecated use the constructor with the timeout parameter
   */
  @Deprecated
  public HostProcNumServiceDiscovery(
          final String service,
          final String host,
          final int procId,
          final IManagedChannelPairFactory managedChannelPairFactory,
          final String serviceDiscoveryServiceHost,
          final int serviceDiscoveryServicePort) {
    // Wraps the single host in a one-element set and delegates to the set-based constructor.
    this(service,
            ImmutableSet.of(host),
            procId,
            managedChannelPairFactory,
            serviceDiscoveryServiceHost,
            serviceDiscoveryServicePort);
  }

  /**
   * @deprecated use the constructor with the timeout parameter
   */
  @Deprecated
  public HostProcNumServiceDiscovery(
          final String service,
          final Set<String> hosts,
          final int procId,
          final IManagedChannelPairFactory managedChannelPairFactory,
          final String serviceDiscoveryServiceHost,
          final int serviceDiscoveryServicePort) {
    // Passes an empty timeout, so requests from this client carry no deadline.
    this(service,
            hosts,
            procId,
            managedChannelPairFactory,
            serviceDiscoveryServiceHost,
            serviceDiscoveryServicePort,
            Optional.empty());
  }

  public HostProcNumServiceDiscovery(
          final String service,
          final Set<String> hosts,
          final int procId,
          final IManagedChannelPairFactory managedChannelPairFactory,
          final String serviceDiscoveryServiceHost,
          final int serviceDiscoveryServicePort,
          final Optional<Duration> serviceDiscoveryTimeout) {
    m_service = service;
    m_hosts = hosts;
    m_procId = procId;

    // The discovery service's own host and port become the location the inner client connects to.
    ServiceLocation serviceLocation =
            new ServiceLocation(serviceDiscoveryServiceHost, serviceDiscoveryServicePort);

    m_grpcDiscoveryServerClient =
            new GrpcDiscoveryServerClient(
                    serviceLocation,
                    NoLoadBalancingStrategy.getInstance(),
                    managedChannelPairFactory,
                    serviceDiscoveryTimeout);
  }

  @Override
  public IServiceLocation getSingleInstance(String serviceName) {
    // Uses the service bound at construction; the serviceName argument plays no part in the
    // lookup.
    return findServiceInstanceOnHosts();
  }

  @Override
  public List<IServiceLocation> getAllInstances(String serviceName) {
    // The list always has exactly one element, which is null when no instance matches.
    return Collections.singletonList(findServiceInstanceOnHosts());
  }

  private IServiceLocation findServiceInstanceOnHosts() {
    try {
      return m_grpcDiscoveryServerClient.getInstanceOnHosts(m_service, m_hosts, m_procId);
    } catch (StatusException ex) {
      // Hosts are joined with commas so the whole set shows up in one log line before the
      // exception is rethrown unchanged.
      LOGGER.warn(
              "Error finding {} Instance on Hosts '{}'. Error: {}",
              m_service,
              String.join(",", m_hosts),
              ex.getMessage());
      throw ex;
    }
  }

  /**
   * Simple Load Balancing Strategy that picks the first hit.
   */
  static final class NoLoadBalancingStrategy implements ILoadBalancingStrategy {
    private static ILoadBalancingStrategy s_instance;

    private NoLoadBalancingStrategy() {}

    @Override
    public ServiceInstanceInfo chooseInstance(List<ServiceInstanceInfo> instances) {
      // Returns null for a null or empty list; otherwise it always returns the first instance in
      // the order received.
      return null == instances || instances.isEmpty() ? null : instances.get(0);
    }

    static ILoadBalancingStrategy getInstance() {
      // Creates the shared instance on first use and returns that same object on every later call.
      if (null == s_instance) {
        s_instance = new NoLoadBalancingStrategy();
      }

      return s_instance;
    }
  }
}
