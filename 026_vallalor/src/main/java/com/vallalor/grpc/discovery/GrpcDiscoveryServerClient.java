/*
 * Resolves service instances by asking a remote discovery service over gRPC, through one channel
 * created at construction and shared by every call. Each lookup sends a blocking
 * ListServiceInstances request for "services/<name>", with an optional per-call deadline. It
 * parses each returned instance URI into a ServiceInstanceInfo and keeps only the instances that
 * expose the requested port type. Single lookups let the load-balancing strategy pick one of the
 * survivors. Host lookups pick the first survivor on a given host whose id carries the wanted
 * process number. gRPC status failures are converted by a StatusClientFactory before being
 * rethrown.
 */
package com.vallalor.grpc.discovery;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.vallalor.discovery.v5.DiscoveryServiceGrpc;
import com.vallalor.discovery.v5.ListServiceInstancesRequest;
import com.vallalor.discovery.v5.PortTypePair;
import com.vallalor.discovery.v5.ServiceInstance;
import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.channels.ManagedChannelPair;
import com.vallalor.grpc.status.StatusClientFactory;
import com.vallalor.service.discovery.ILoadBalancingStrategy;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.StandardPort;

import io.grpc.StatusRuntimeException;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GrpcDiscoveryServerClient implements IServiceDiscovery, IDirectServiceProcessDiscovery {
  /**
   * Instance URIs must match this whole pattern. For example
   * "services/foo/service_instances/host1:2" gives service name "foo" and id "host1:2"; either
   * segment may be empty but may not contain '/'.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(GrpcDiscoveryServerClient.class);
  private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(4);
  private static final Pattern INSTANCE_URI_PATTERN = Pattern.compile("services/([^/]*)/service_instances/([^/]*)");

  /**
   * Used only by single-instance lookups; list and host lookups never consult it.
   */
  private final ILoadBalancingStrategy m_loadBalancingStrategy;
  private final ManagedChannelPair m_managedChannel;
  /**
   * When empty, requests are sent without any deadline.
   */
  private final Optional<Duration> m_timeout;
  private final StatusClientFactory m_statusFactory;

  /**
   * Creates a GrpcDiscoveryServer Client that integrates with a Columbo grpc service discovery
   * service running on workgroup.
   *
   * @param discoveryLocation where to find columbo
   * @param loadBalancingStrategy how to pick an instance from service locations
   * @param managedChannelPairFactory Returns the channel implementation for Columbo
   * @deprecated Use the constructor with the discoveryServiceTimeout parameter
   */
  @Deprecated
  public GrpcDiscoveryServerClient(
      IServiceLocation discoveryLocation,
      ILoadBalancingStrategy loadBalancingStrategy,
      IManagedChannelPairFactory managedChannelPairFactory) {
    // Falls back to a four-second deadline for every discovery request.
    this(discoveryLocation, loadBalancingStrategy, managedChannelPairFactory, Optional.of(DEFAULT_TIMEOUT));
  }

  /**
   * Creates a GrpcDiscoveryServer Client that integrates with a Columbo grpc service discovery
   * service running on workgroup.
   *
   * @param discoveryLocation where to find columbo
   * @param loadBalancingStrategy how to pick an instance from service locations
   * @param managedChannelPairFactory Returns the channel implementation for Columbo
   * @param discoveryServiceTimeout The timeout to wait for discovery service responses
   * @deprecated Use the constructor with Optional timeout
   */
  @Deprecated
  public GrpcDiscoveryServerClient(
          IServiceLocation discoveryLocation,
          ILoadBalancingStrategy loadBalancingStrategy,
          IManagedChannelPairFactory managedChannelPairFactory,
          Duration discoveryServiceTimeout) {
    this(discoveryLocation,
            loadBalancingStrategy,
            managedChannelPairFactory,
            Optional.of(discoveryServiceTimeout));
  }

  /**
   * Creates a GrpcDiscoveryServer Client that integrates with a Columbo grpc service discovery
   * service running on workgroup.
   *
   * @param discoveryLocation where to find columbo
   * @param loadBalancingStrategy how to pick an instance from service locations
   * @param managedChannelPairFactory Returns the channel implementation for Columbo
   * @param discoveryServiceTimeout The timeout to wait for discovery service responses
   */
  public GrpcDiscoveryServerClient(
          IServiceLocation discoveryLocation,
          ILoadBalancingStrategy loadBalancingStrategy,
          IManagedChannelPairFactory managedChannelPairFactory,
          Optional<Duration> discoveryServiceTimeout) {
    m_loadBalancingStrategy = loadBalancingStrategy;

    // The channel is created once here, so every later request reuses the same connection to the
    // discovery service.
    m_managedChannel =
        managedChannelPairFactory.createChannelForColumbo(
            discoveryLocation.getHost(), discoveryLocation.getPort());

    m_timeout = discoveryServiceTimeout;

    m_statusFactory = new StatusClientFactory("GrpcDiscoveryServerClient");
  }

  @Override
  public IServiceLocation getSingleInstance(final String serviceName) {
    return getSingleInstanceHelper(serviceName, null);
  }

  @Override
  public IServiceLocation getSingleInstance(final String serviceName, final String portType) {
    return getSingleInstanceHelper(serviceName, portType);
  }

  @Override
  public List<IServiceLocation> getAllInstances(final String serviceName) {
    return getAllInstancesHelper(serviceName, null);
  }

  @Override
  public List<IServiceLocation> getAllInstances(final String serviceName, final String portType) {
    return getAllInstancesHelper(serviceName, portType);
  }

  @Override
  public IServiceLocation getInstanceOnHost(String serviceName, String host, int procNum) {
    return getInstanceOnHostsHelper(serviceName, null, ImmutableSet.of(host), procNum);
  }

  @Override
  public IServiceLocation getInstanceOnHost(String serviceName, String portType, String host, int procNum) {
    return getInstanceOnHostsHelper(serviceName, portType, ImmutableSet.of(host), procNum);
  }

  @Override
  public IServiceLocation getInstanceOnHosts(String serviceName, Set<String> hosts, int procNum) {
    return getInstanceOnHostsHelper(serviceName, null, hosts, procNum);
  }

  @Override
  public IServiceLocation getInstanceOnHosts(String serviceName, String portType, Set<String> hosts, int procNum) {
    return getInstanceOnHostsHelper(serviceName, portType, hosts, procNum);
  }

  private IServiceLocation getSingleInstanceHelper(final String serviceName, final String portType) {
    try {
      final List<ServiceInstanceInfo> instanceInfos = getServiceInstanceInfos(serviceName, portType);

      // The strategy receives the already port-filtered list, which may be empty. What it returns
      // on an empty list decides whether the caller sees null.
      final ServiceInstanceInfo serviceInstanceInfo =
          m_loadBalancingStrategy.chooseInstance(instanceInfos);
      return ServiceLocation.toServiceLocation(serviceInstanceInfo, portType);
    } catch (StatusRuntimeException status) {
      // Only gRPC status failures are converted, logged and rethrown here. Other runtime
      // exceptions pass through unlogged.
      RuntimeException runtimeException =
          m_statusFactory.getTableauException(status, "getSingleInstance");
      LOGGER.error(
          "Error getting single instance for service: " + serviceName + " " + runtimeException);
      throw runtimeException;
    }
  }

  private List<IServiceLocation> getAllInstancesHelper(final String serviceName, final String portType) {
    try {
      final List<ServiceInstanceInfo> instanceInfos =
              getServiceInstanceInfos(serviceName, portType);

      // Instances whose conversion yields null are dropped, so the result can be shorter than the
      // server's list.
      return instanceInfos.stream()
              .map(instanceInfo -> ServiceLocation.toServiceLocation(instanceInfo, portType))
              .filter(Objects::nonNull)
              .collect(Collectors.toList());

    } catch (StatusRuntimeException status) {
      // Unlike the single-instance path, failures here are converted and rethrown without being
      // logged.
      throw m_statusFactory.getTableauException(status, "getAllInstances");
    }
  }

  private List<ServiceInstanceInfo> getServiceInstanceInfos(final String serviceName, final String portType) {
    final List<ServiceInstance> instances = getServiceInstanceListFromService(serviceName);
    // Returns early so that port filtering and URI parsing are skipped when the server has no
    // instances.
    if (instances.isEmpty()) {
      return Collections.emptyList();
    }
    List<ServiceInstanceInfo> instanceInfos = serviceInstancesToServiceInstanceInfos(instances);

    // With no port type, the common-port rule below chooses between GRPC and PRIMARY. With a named
    // type, only instances exposing that exact type are kept.
    if (Strings.isNullOrEmpty(portType)) {
      instanceInfos = filterByCommonPortType(instanceInfos);
    } else {
      instanceInfos = instanceInfos.stream().filter(instanceInfo -> instanceInfo.hasPort(portType)).collect(Collectors.toList());
    }
    
    return instanceInfos;
  }

  private IServiceLocation getInstanceOnHostsHelper(String serviceName, String portType, Set<String> hosts, int procNum) {
    try {
      final List<ServiceInstanceInfo> instanceInfos = getServiceInstanceInfos(serviceName, portType);

      // Matches need both a host in the given set and a process number parsed from the instance id
      // equal to procNum. The first match in server order wins, and null is returned when nothing
      // matches.
      Optional<ServiceLocation> first = instanceInfos.stream()
              .filter(Objects::nonNull)
              .filter(iInfo -> hosts.contains(iInfo.getHost()) && getProcIdFromId(iInfo.getId()) == procNum)
              .map(iInfo -> ServiceLocation.toServiceLocation(iInfo, portType))
              .findFirst();

      return first.orElse(null);
    } catch (StatusRuntimeException status) {
      throw m_statusFactory.getTableauException(status, "getInstanceOnHost");
    }
  }

  private List<ServiceInstance> getServiceInstanceListFromService(String serviceName) {
    final ListServiceInstancesRequest listServiceInstancesRequest =
        ListServiceInstancesRequest.newBuilder().setServiceUri("services/" + serviceName).build();
    // A new stub is built over the shared intercepted channel for each call, so a deadline set on
    // it applies to this single request only.
    DiscoveryServiceGrpc.DiscoveryServiceBlockingStub blockingStub =
        DiscoveryServiceGrpc.newBlockingStub(m_managedChannel.getInterceptedChannel());

    if (m_timeout.isPresent()) {
      LOGGER.debug("Service discovery client timeout: {}ms", m_timeout.get().toMillis());
      // The deadline is given in whole milliseconds, so a 4-second timeout becomes 4000 ms.
      blockingStub = blockingStub.withDeadlineAfter(m_timeout.get().toMillis(), TimeUnit.MILLISECONDS);
    } else {
      LOGGER.debug("Service discovery client timeout: never");
    }
    List<ServiceInstance> response =
        blockingStub.listServiceInstances(listServiceInstancesRequest).getServiceInstancesList();
    // A null list from the response is turned into an empty list, so callers only need to check
    // for emptiness.
    return null == response ? Collections.emptyList() : response;
  }

  private List<ServiceInstanceInfo> serviceInstancesToServiceInstanceInfos(List<ServiceInstance> instances) {
    // toInstanceInfo returns null for instance URIs that do not match the pattern, and this filter
    // drops them.
    return instances.stream().map(this::toInstanceInfo).filter(Objects::nonNull).collect(Collectors.toList());
  }

  @Deprecated
  private static List<ServiceInstanceInfo> filterByCommonPortType(
      List<ServiceInstanceInfo> instanceInfos) {
    // One instance exposing a GRPC port is enough to filter everything to GRPC. For example, with
    // three instances of which only one has GRPC, only that one is kept. Only when none has GRPC
    // does the filter fall back to PRIMARY.
    final boolean hasGrpcPortType =
        instanceInfos.stream().anyMatch(instance -> instance.hasPort(StandardPort.GRPC));
    final StandardPort portType = hasGrpcPortType ? StandardPort.GRPC : StandardPort.PRIMARY;
    return instanceInfos.stream()
        .filter(instance -> instance.hasPort(portType))
        .collect(Collectors.toList());
  }

  private ServiceInstanceInfo toInstanceInfo(ServiceInstance instance) {
    // matches() requires the whole URI to fit the pattern, so a prefix or trailing segment makes
    // the instance invalid.
    final Matcher matcher = INSTANCE_URI_PATTERN.matcher(instance.getUri());
    if (!matcher.matches()) {
      LOGGER.warn("Invalid service instance uri {}", instance.getUri());
      return null;
    }

    final String serviceName = matcher.group(1);
    final String id = matcher.group(2);

    return new ServiceInstanceInfo(
        serviceName, id, instance.getHost(), toPortMap(instance.getPortMappingList()));
  }

  private Map<String, Integer> toPortMap(List<PortTypePair> ports) {
    // Collectors.toMap throws IllegalStateException if the same port type appears twice in the
    // mapping list.
    return ports.stream().collect(Collectors.toMap(PortTypePair::getType, PortTypePair::getPort));
  }

  // The process number is the second ':'-separated field of an id with two or three fields.
  private int getProcIdFromId(String id) {
    String[] split = id.split(":");
    try {
      // For example, "host:3" and "host:3:x" give 3. "host" and "a:b:c:d" have the wrong field
      // count and give -1. "a:b" fails parsing and also gives -1.
      return 2 == split.length || 3 == split.length ? (null == split[1] ? -1 : Integer.parseInt(split[1])) : -1;
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  @VisibleForTesting
  Optional<Duration> getTimeout() {
    // Exposes the configured deadline so it can be checked without sending a request.
    return m_timeout;
  }
}
