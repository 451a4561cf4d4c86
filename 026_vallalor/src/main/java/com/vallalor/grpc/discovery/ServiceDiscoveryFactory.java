/*
 * Provides the primary IServiceDiscovery bean for Spring, choosing the implementation from
 * properties once, when the bean is built. The first match in this order wins: the DNS flag, then
 * the configuration-based flag, then the Columbo discovery service (enabled and given a port for
 * this worker), and otherwise the static configurable discovery. Columbo clients get a random
 * load-balancing strategy and a deadline taken from timeout properties.
 */
package com.vallalor.grpc.discovery;

import com.vallalor.grpc.channels.IManagedChannelPairFactory;
import com.vallalor.grpc.channels.monolithforked.ConfigurableServiceDiscovery;
import com.vallalor.grpc.channels.monolithforked.PortConfiguration;
import com.vallalor.service.discovery.ServiceInstanceInfo;

import jakarta.inject.Inject;

import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Component;

@Component
public class ServiceDiscoveryFactory {

  /**
   * Sentinel default for the port lookup, meaning the port property is absent and the Columbo
   * branch cannot be chosen.
   */
  private static final int MISSING_COLUMBO_PORT = -1;
  private static final String COLUMBO_FEATURE_FLAG_KEY = "features.Columbo";
  static final String SERVICE_DISCOVERY_FROM_CONFIGURATION_ENABLED =
      "ServiceDiscoveryFromConfiguration.enabled";
  static final String DNS_SERVICE_DISCOVERY =
      "DNSServiceDiscovery.enabled";

  private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDiscoveryFactory.class);

  private PropertyResolver m_props;
  private IManagedChannelPairFactory m_managedChannelPairFactory;

  @Inject
  public ServiceDiscoveryFactory(
      PropertyResolver props, IManagedChannelPairFactory managedChannelPairFactory) {
    m_props = props;
    m_managedChannelPairFactory = managedChannelPairFactory;
  }

  @Bean
  @Primary
  public IServiceDiscovery getIServiceDiscovery() {
    final String worker = getWorkerName();
    // For example, worker_id 2 gives the key "worker2.tabadminagent.columbo.port"; with worker_id
    // unset the key starts with "worker0".
    final String configName = worker + ".tabadminagent.columbo.port";

    LOGGER.debug("Looking up config for discovery port with key {}.", configName);

    final int columboPort = m_props.getProperty(configName, Integer.class, MISSING_COLUMBO_PORT);
    // Defaults to true, so without explicit configuration only a missing port keeps the Columbo
    // client from being used.
    final boolean isColumboEnabled =
        m_props.getProperty(COLUMBO_FEATURE_FLAG_KEY, Boolean.class, true);

    final boolean isServiceDiscoveryFromConfigurationEnabled =
        m_props.getProperty(
            SERVICE_DISCOVERY_FROM_CONFIGURATION_ENABLED, Boolean.class, false);

    final boolean isDNSServiceDiscoveryEnabled =
        m_props.getProperty(
            DNS_SERVICE_DISCOVERY, Boolean.class, false
        );

    // Checked first, so DNS discovery wins even when the configuration and Columbo settings are
    // also present.
    if (isDNSServiceDiscoveryEnabled) {
      LOGGER.info(
          "Using DNS-based Service Discovery because {}={}, class={}",
          DNS_SERVICE_DISCOVERY, isDNSServiceDiscoveryEnabled, DNSServiceDiscovery.class.getName());
      return new DNSServiceDiscovery();
    } else if (isServiceDiscoveryFromConfigurationEnabled) {
      LOGGER.info(
          "Using Service Discovery from configuration because {}={}, class={}",
          SERVICE_DISCOVERY_FROM_CONFIGURATION_ENABLED,
          isServiceDiscoveryFromConfigurationEnabled, ServiceDiscoveryFromConfiguration.class.getName());
      return new ServiceDiscoveryFromConfiguration(ServiceDiscoveryFactory::randomInstance);
    } else if (isColumboEnabled && columboPort != MISSING_COLUMBO_PORT) {
      // The discovery service is always reached on localhost at the port configured for this
      // worker.
      final IServiceLocation discoveryLocation = new ServiceLocation("localhost", columboPort);
      LOGGER.info("Using columbo discovery service at {}.", discoveryLocation);
      return new GrpcDiscoveryServerClient(
          discoveryLocation,
          ServiceDiscoveryFactory::randomInstance,
          m_managedChannelPairFactory,
          getColumboTimeout());
    } else {
      // Reached when Columbo is switched off or no port is configured for this worker. Both values
      // are logged to show which condition applied.
      LOGGER.info(
          "Using static content model discovery because {}={} and {}={}, class={}",
          COLUMBO_FEATURE_FLAG_KEY,
          isColumboEnabled,
          configName,
          columboPort, ConfigurableServiceDiscovery.class.getName());
      return new ConfigurableServiceDiscovery(m_props, new PortConfiguration(m_props));
    }
  }

  private Optional<Duration> getColumboTimeout() {
    // Allow to set the timeout for service discovery specifically, separately from the general timeout.
    final Integer listServiceInstancesTimeout =
            m_props.getProperty("DiscoveryService.ListServiceInstances", Integer.class);

    // A set ListServiceInstances value wins even if it is zero or negative, which then means no
    // timeout even when grpc.timeout is set.
    final Integer timeout = listServiceInstancesTimeout != null
            ? listServiceInstancesTimeout
            : m_props.getProperty("grpc.timeout", Integer.class);

    if (timeout != null && timeout > 0) {
      // Values are whole seconds. For example, with only grpc.timeout=10 set, the deadline is
      // Duration.ofSeconds(10).
      return Optional.of(Duration.ofSeconds(timeout));
    }

    // If the timeout is missing or not positive then no timeout will be applied.
    return Optional.empty();
  }

  private String getWorkerName() {
    final int workerId = m_props.getProperty("worker_id", Integer.class, 0);

    return String.format("worker%d", workerId);
  }

  private static ServiceInstanceInfo randomInstance(List<ServiceInstanceInfo> instances) {
    if (instances.isEmpty()) {
      return null;
    }

    // Picks a uniformly random index in [0, size). ThreadLocalRandom gives each thread its own
    // generator, so concurrent lookups do not contend on a shared one.
    return instances.get(ThreadLocalRandom.current().nextInt(0, instances.size()));
  }
}
