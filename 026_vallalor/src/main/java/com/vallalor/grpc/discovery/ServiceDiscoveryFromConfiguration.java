package com.vallalor.grpc.discovery;

import com.google.common.collect.Lists;
import com.vallalor.service.discovery.ILoadBalancingStrategy;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.elverel.config.PassthroughServiceRegistry;
import com.elverel.config.ServiceRegistryInfoFile;
import com.elverel.service.discovery.ServiceDiscoveryClient;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of IServiceDiscovery. It discovers services by reading from the
 * service registry configuration file and then uses the load balancing strategy to return
 * service instances/locations upon request.
 */
public class ServiceDiscoveryFromConfiguration implements IServiceDiscovery{

    private final Logger m_logger = LoggerFactory.getLogger( ServiceDiscoveryFromConfiguration.class );
    // The load balancing strategy to use when choosing the service instance/location.
    private final ILoadBalancingStrategy m_loadBalancingStrategy;

    private final ServiceDiscoveryClient m_serviceDiscoveryClient;
    private final ServiceRegistryInfoFile m_file;
    private final PassthroughServiceRegistry m_registry;
    private final DNSHelper m_dnsHelper;

    /**
     * Creates the instance of this service discovery.
     * @param loadBalancingStrategy to choose service instance info
     */
    public ServiceDiscoveryFromConfiguration(ILoadBalancingStrategy loadBalancingStrategy) {

        m_loadBalancingStrategy = loadBalancingStrategy;

        m_serviceDiscoveryClient = new ServiceDiscoveryClient();

        m_dnsHelper = new DNSHelper();

        m_file = new ServiceRegistryInfoFile();

        // System.getenv returns null when POD_NAME is unset, so the registry is built with a null
        // name in that case.
        m_registry = new PassthroughServiceRegistry(m_file,
                                                    System.getenv("POD_NAME"));
        // The registry is fetched and started before the client registers it. All of this I/O runs
        // synchronously in the constructor, so any failure here surfaces as a constructor
        // exception.
        m_registry.fetch();
        m_registry.start();

        m_serviceDiscoveryClient.register(m_registry, null);
        // The client refreshes once before it is started.
        m_serviceDiscoveryClient.refresh(false);
        m_serviceDiscoveryClient.start();
    }

    /**
     * Get all of the possible ServiceInstanceInfos needed to create each IServiceLocation.
     * Each configured host is resolved via DNS into one instance per address.
     *
     * @param serviceName to request
     * @return a non-null list of possible instances of the service (could be empty if none found)
     */
    private List<ServiceInstanceInfo> getServiceInstanceInfos(String serviceName) {
        // Each configured instance expands to one entry per address its host resolves to. For
        // example, two configured hosts resolving to 3 and 0 addresses give 3 entries. A host that
        // resolves to nothing contributes no entries, so the result can be empty even when
        // instances are configured.
        List<ServiceInstanceInfo> instancesFromConfig = m_serviceDiscoveryClient.findInstances(serviceName);

        List<ServiceInstanceInfo> dnsTranslatedInstances = Lists.newArrayList();

        for (ServiceInstanceInfo info : instancesFromConfig) {
            List<String> addresses = m_dnsHelper.getHostAddresses(info.getHost());

            for (String address : addresses) {
                // This starts from the configured instance and overrides only the host with the
                // resolved address.
                ServiceInstanceInfo dnsTranslatedInfo = new ServiceInstanceInfo.Builder(info).host(address).build();
                dnsTranslatedInstances.add(dnsTranslatedInfo);
            }
        }

        return dnsTranslatedInstances;
    }

    /**
     * Returns a single instance of a service found in the configuration file. If more than one
     * instance of the service is found, the load balancing strategy is used to select one.
     *
     * @param serviceName      the service name of interest
     *
     * @return null if a service cannot be found otherwise the locator for a single instance of it is returned
     */
    @Override
    public IServiceLocation getSingleInstance(String serviceName) {
    	// Runtime exceptions are logged with the service name and rethrown unchanged, so callers
    	// still receive them.
    	try {
	        final List<ServiceInstanceInfo> instanceInfos = getServiceInstanceInfos(serviceName);

	        if (instanceInfos.isEmpty()) {
	            m_logger.debug("did not find any instances for service {}", serviceName);
	            // An empty lookup returns null rather than throwing.
	            return null;
	        }

	        // Choose instance from list based on load balancing strategy configured
	        ServiceInstanceInfo serviceInstanceInfo = m_loadBalancingStrategy.chooseInstance( instanceInfos );
	        // A null port type makes toServiceLocation use the GRPC port when present, else
	        // PRIMARY.
	        final ServiceLocation location = ServiceLocation.toServiceLocation(serviceInstanceInfo, null );

	        // toServiceLocation returns null only for a null instance, so this branch means the
	        // strategy chose none.
	        if(null != location) {
	            m_logger.debug("Found {} instances for service {}, selected location {}:{}",
	                    instanceInfos.size(), serviceName, location.getHost(), location.getPort() );
	        } else {
	            m_logger.debug("No location found for service {}", serviceName);
	        }

	        return location;

    	} catch (RuntimeException runtime) {

            m_logger.error("Error getting single instance for service: " + serviceName + " " + runtime );
            throw runtime;
        }
    }

    /**
     * Returns all the potential locators (in no particular order) for instances of a service discovered from the configuration file. 
     *
     * @param serviceName      the service name of interest
     * @return the found instances of the particular service name, or an empty list if none found
     */
    @Override
    public List<IServiceLocation> getAllInstances(String serviceName) {
    	// Unlike getSingleInstance, exceptions here propagate without being logged.
    	final List<ServiceInstanceInfo> instanceInfos = getServiceInstanceInfos( serviceName );
        // This count is taken before null locations are filtered out, so it can exceed the
        // returned size.
        m_logger.debug( "Found {} instances for service {}", instanceInfos.size(), serviceName );
        return instanceInfos.stream()
                            .map( instanceInfo -> ServiceLocation.toServiceLocation(instanceInfo, null ) )
                            .filter(Objects::nonNull )
                            .collect( Collectors.toList());
    }
}
