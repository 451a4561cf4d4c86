package com.vallalor.discovery.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.vallalor.discovery.client.DiscoveryClientWithEmbeddedServices;
import com.vallalor.discovery.config.IEmbeddedServiceConfigProvider;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.service.discovery.IServiceDiscoveryClient;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.ServiceUri;
import com.vallalor.utils.net.INetworkAddressProvider;

import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Service;

/**
 * Implement core of service discovery APIs
 *
 */
@Service
public class ServiceDiscoveryService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDiscoveryService.class);

    // -- start NR instrumentation --
    private static final Logger METRICS = LoggerFactory.getLogger("odp.metrics.servicediscovery.columbo");

    // Request attributes
    private static final String NR_EVENT_LOOKUP_INSTANCES = "ServiceDiscoveryLookupInstances";
    private static final String NR_ATTR_CALLING_SERVICE = "CallingService";
    private static final String NR_ATTR_TARGET_SERVICE = "RequestedTargetService";
    private static final String NR_ATTR_PORT_TYPE = "RequestedPortType";

    // RSP attributes
    private static final String NR_ATTR_FOUND_SERVICES = "FoundServices";
    private static final String NR_ATTR_FOUND_INSTANCES = "FoundServiceInstances";
    private static final String NR_ATTR_LOCAL_ONLY = "LocalOnlyServices";
    private static final String NR_ATTR_LOCAL_PREFERRED = "LocalPreferredServices";
    // --  end NR instrumentation  --

    private static final String DEFAULT_SERVICE_NAME = "unknownCaller";

    private final ObjectMapper m_mapper = new ObjectMapper();
    private IServiceDiscoveryClient m_serviceDiscoveryClient;
    private INetworkAddressProvider m_networkAddressProvider;
    private PropertyResolver m_propertyResolver;

    /**
     * Every lookup in this class goes through the DiscoveryClientWithEmbeddedServices wrapper,
     * never through the injected client directly.
     */
    @Autowired
    public ServiceDiscoveryService(
            IServiceDiscoveryClient serviceDiscoveryClient,
            IEmbeddedServiceConfigProvider embeddedServiceConfigProvider,
            PropertyResolver propertyResolver,
            INetworkAddressProvider networkAddressProvider
    ) {

        m_serviceDiscoveryClient = new DiscoveryClientWithEmbeddedServices(
            serviceDiscoveryClient, embeddedServiceConfigProvider.getEmbeddedServiceConfigs()
        );

        m_propertyResolver = propertyResolver;
        m_networkAddressProvider = networkAddressProvider;
    }

    /**
     * List services available from the Service Discovery system
     *
     * @return collection of available service information
     */
    public Collection<ServiceInfo> listServices() {

        // A null from findServices becomes an empty set, so callers can stream the result without
        // a null check.
        return (Collection<ServiceInfo>) Optional.ofNullable(m_serviceDiscoveryClient.findServices()).orElse(
            Collections.emptySet()
        );
    }

    /**
     * List instances from Service Discovery
     *
     * @param uriString optionally, find instances matching a specific service
     * @param portType optionally, limit to ports with a single port type
     * @return collection of matching service instances
     * @throws Exception if no service or port type is specified
     */
    public Collection<ServiceInstanceInfo> listServiceInstances(String uriString, String portType) throws Exception {

        return listServiceInstances(
                uriString,
                portType,
                null);
    }

    /**
     * List instances from Service Discovery
     *
     * @param uriString optionally, find instances matching a specific service
     * @param portType optionally, limit to ports with a single port type
     * @param callingService service that is requesting listing
     * @return collection of matching service instances
     * @throws Exception if no service or port type is specified
     */
    public Collection<ServiceInstanceInfo> listServiceInstances(String uriString, String portType, String callingService) throws Exception {

        ListInstancesRequestType requestType = ListInstancesRequestType.from(uriString, portType);
        // A null or empty caller becomes "unknownCaller". getHostPreferenceFromConfig compares
        // against this value to skip the per-caller config key.
        if (Strings.isNullOrEmpty(callingService)) {
            callingService = DEFAULT_SERVICE_NAME;
        }

        LOGGER.debug("request type {} (uri \"{}\", portType \"{}\") for caller {}", requestType.toString(), uriString, portType, callingService);

        // This check runs before the metrics event is built, so rejected requests record no event.
        if (requestType == ListInstancesRequestType.UNKNOWN) {
            // The resource id is empty because neither argument was supplied.
            throw createInvalidArgumentException("", "[service_uri, port_type]", "Must specify either service_uri or port_type");
        }

        // -- start NR instrumentation --
        Map<String, Object> eventAttrs = createEventMap(callingService, uriString, portType);
        // --  end NR instrumentation  --

        Collection<ServiceInstanceInfo> allInstances;
        // SERVICE and SERVICE_AND_PORT look up one service by URI. PORT alone scans every service
        // and relies on the port filter below.
        if (requestType != ListInstancesRequestType.PORT) {

            ServiceUri serviceUri = ServiceUri.parse(uriString);
            // A URI that cannot be parsed is reported as a client error on service_uri.
            if (serviceUri == null) {
                throw createInvalidArgumentException(uriString, "service_uri", "Invalid uri format");
            }

            allInstances = getServiceInstancesForUri(serviceUri);
            LOGGER.debug("{} potential instances found for {}", allInstances.size(), serviceUri.getServiceName());

            // A service with no instances never enters the map, so filterInstancesByHostPref
            // cannot count it. The preference that would have applied is recorded here instead; an
            // "any" preference records nothing.
            if (allInstances.isEmpty()) {
                switch (getHostPreferenceFromConfig(callingService, serviceUri.getServiceName())) {

                    case SERVICE_HOST_LOCAL_ONLY:
                        eventAttrs.put(NR_ATTR_LOCAL_ONLY, 1);
                        break;

                    case SERVICE_HOST_LOCAL_PREFERRED:
                        eventAttrs.put(NR_ATTR_LOCAL_PREFERRED, 1);
                        break;
                }
            }
        } else {

            allInstances = getAllServiceInstances();
            LOGGER.debug("{} potential instances found", allInstances.size());
        }

        // Order matters. The local-versus-remote choice is made on all instances before ports are
        // filtered, and empty services are removed last so that the counts and results exclude
        // them. Results are grouped by service, with the service order following HashMap
        // iteration.
        Map<String, List<ServiceInstanceInfo>> instancesByService = createInstanceMap(allInstances);
        filterInstancesByHostPref(instancesByService, callingService, eventAttrs);
        filterInstancesByPortType(instancesByService, portType);
        filterEmptyServices(instancesByService);

        // -- start NR instrumentation --
        eventAttrs.put(NR_ATTR_FOUND_SERVICES, getServiceCount(instancesByService));
        // Both counts are taken after all filtering, so they match what is returned.
        eventAttrs.put(NR_ATTR_FOUND_INSTANCES, getInstanceCount(instancesByService));
        recordEvent(eventAttrs);
        // --  end NR instrumentation  --

        Collection<ServiceInstanceInfo> results = instancesByService.entrySet().stream()
                .flatMap(e -> e.getValue().stream())
                .collect(Collectors.toList());

        LOGGER.debug("Returning {} instances to caller {}", results.size(), callingService);
        return results;
    }

    /**
     * List instances from Service Discovery Running on Localhost
     *
     * @param uriString optionally, find instances matching a specific service
     * @param portType optionally, limit to ports with a single port type
     * @return collection of matching service instances
     * @throws Exception if no service or port type is specified
     */
    @Deprecated
    public Collection<ServiceInstanceInfo> listLocalServiceInstances(String uriString, String portType) throws Exception {

        // Host preference and the port filter apply first, then only instances on this host are
        // kept. The two-argument overload makes the caller "unknownCaller".
        return listServiceInstances(uriString, portType).stream()
            .filter(this::isInstanceLocal)
            .collect(Collectors.toList());
    }


    /**
     * Get hostname of local node
     *
     * @return hostname
     */
    private String getLocalHostname() {

        // On-prem, the "host" property is used. Otherwise the node FQDN is used, and a
        // RuntimeException is thrown if it cannot be determined.
        if (isOnPrem()) {
            return m_propertyResolver.getProperty("host");
        }

        return m_networkAddressProvider.getLocalHostFQDN()
                .orElseThrow(() -> new RuntimeException("Unable to get FQDN for the node"));
    }


    /**
     * Provide insight on whether or not this is running in an on-prem deployment
     *
     * @return true if on-prem
     */
    private boolean isOnPrem() {
        // On-prem means neither saas.enabled nor public.enabled is true; an unset property counts
        // as false.
        return !m_propertyResolver.getProperty("saas.enabled", boolean.class, false) &&
                !m_propertyResolver.getProperty("public.enabled", boolean.class, false);
    }

    /**
     * Retrieve information on all known instances of all available services
     *
     * @return collection of service instances
     */
    private Collection<ServiceInstanceInfo> getAllServiceInstances() {

        // Makes one findInstances call per known service.
        Collection<ServiceInfo> services = listServices();
        Collection<ServiceInstanceInfo> instances = new LinkedList<>();

        services.forEach(service -> {
            instances.addAll(m_serviceDiscoveryClient.findInstances(service.getName()));
        });

        return instances;
    }

    /**
     * Retrieve information on all known instances of a specific service
     *
     * @return information on every known instance of a service
     */
    private Collection<ServiceInstanceInfo> getServiceInstancesForUri(ServiceUri serviceUri) {

        // A null from the client becomes an empty list, so the isEmpty check in the caller is
        // always safe.
        return (Collection<ServiceInstanceInfo>) Optional.ofNullable(
                m_serviceDiscoveryClient.findInstances(serviceUri.getServiceName())).orElse(
                Collections.emptyList()
        );
    }

    /**
     * Group instances by their services (groups have >=1 member)
     *
     * @param instances service instances to group
     * @return map of services to instances
     */
    private Map<String, List<ServiceInstanceInfo>> createInstanceMap(Collection<ServiceInstanceInfo> instances) {

        // The lists are mutable LinkedLists because filterInstancesByHostPref clears and refills
        // them in place.
        Map<String, List<ServiceInstanceInfo>> instancesByService = new HashMap<>();
        instances.forEach(
                instance -> instancesByService.computeIfAbsent(
                        instance.getService(), k -> new LinkedList<>()).add(instance)
        );

        return instancesByService;
    }

    /**
     * Return a copy of the instance information trimmed to just the exact port type match
     *
     * @param instanceInfo instance to check for port types
     * @param filter port type to match
     * @return new instance information with only a (optionally-filtered) port type, or null if not available
     */
    private ServiceInstanceInfo createInfoWithOnlyMatchingPorts(ServiceInstanceInfo instanceInfo, String filter) {

        // A null or empty filter returns the same instance, not a copy.
        if (Strings.isNullOrEmpty(filter)) {
            return instanceInfo;
        }

        // The copy keeps id, host and service but only the port whose key equals the filter. It
        // returns null when there is no such port, and filterInstancesByPortType then drops it.
        boolean matched = false;
        ServiceInstanceInfo.Builder matchedBuilder = new ServiceInstanceInfo.Builder();
        matchedBuilder.id(instanceInfo.getId())
                .host(instanceInfo.getHost())
                .service(instanceInfo.getService());

        for (Map.Entry<String, Integer> port : instanceInfo.getPorts().entrySet()) {
            if (filter.equals(port.getKey())) {
                matchedBuilder.port(port.getKey(), port.getValue());
                matched = true;
            }
        }

        if (matched) {
            return matchedBuilder.build();
        } else {
            return null;
        }
    }

    /**
     * Return whether or not the indicated service is running on the current local hostname
     *
     * @param instance instance info to check
     * @return true if running locally
     */
    private boolean isInstanceLocal(ServiceInstanceInfo instance) {

        LOGGER.trace("Local check for service {} running on host {}", instance.getService(), instance.getHost());
        // Uses exact, case-sensitive host equality. The local hostname is resolved again on every
        // call and may throw off-prem.
        return instance.getHost().equals(getLocalHostname());
    }

    /**
     * Given a collection of services, find the local-hosted ones
     *
     * @param instances service instance infos to scan
     * @return list of locally-running services
     */
    private List<ServiceInstanceInfo> findLocalServices(List<ServiceInstanceInfo> instances) {

        LOGGER.trace("Looking for local instances on host {}", getLocalHostname());
        return instances.stream()
            .filter(this::isInstanceLocal)
            .collect(Collectors.toList());
    }

    private int getServiceCount(Map<String, List<ServiceInstanceInfo>> instancesByService) {
        return instancesByService.keySet().size();
    }

    private int getInstanceCount(Map<String, List<ServiceInstanceInfo>> instancesByService) {
        return instancesByService.entrySet().stream()
                .mapToInt(e -> e.getValue().size())
                .sum();
    }

    /**
     * Filter the collection of instances to match the configured host preference of the calling service
     *
     * @param callingService    (san) name of service requesting instance host info
     * @param instancesByService   set of returned instances with valid external network ports,
     *                             filtered based on configuration preferences
     */
    private void filterInstancesByHostPref(Map<String, List<ServiceInstanceInfo>> instancesByService, String callingService, Map<String, Object> eventAttrs) {

        // createEventMap already sets these to 0. This keeps the keys present, because
        // incrementHostPreference unboxes them.
        eventAttrs.computeIfAbsent(NR_ATTR_LOCAL_ONLY, k -> 0);
        eventAttrs.computeIfAbsent(NR_ATTR_LOCAL_PREFERRED, k -> 0);

        instancesByService.forEach((targetService, instances) -> {

            ServiceHostPreference hostPref = getHostPreferenceFromConfig(callingService, targetService);

            // This is the same list object as instances. Editing it in place leaves the map's
            // structure unchanged during forEach.
            List<ServiceInstanceInfo> desiredInstances = instancesByService.get(targetService);
            switch (hostPref) {
                case SERVICE_HOST_LOCAL_ONLY:
                case SERVICE_HOST_LOCAL_PREFERRED:

                    incrementHostPreference(eventAttrs, hostPref);

                    List<ServiceInstanceInfo> localInstances = findLocalServices(instances);

                    // LOCAL_ONLY always replaces the list, even with nothing. LOCAL_PREFERRED
                    // replaces it only when at least one local instance exists, otherwise it keeps
                    // all instances.
                    if (hostPref == ServiceHostPreference.SERVICE_HOST_LOCAL_ONLY || localInstances.size() > 0) {
                        desiredInstances.clear();
                        desiredInstances.addAll(localInstances);
                    }
                    break;

                // ServiceHostPreference.SERVICE_HOST_ANY: no filtering
            }

            LOGGER.debug("Host pref for {} -> {} is {} with {} potential instances", callingService, targetService, hostPref.toString(), desiredInstances.size());
        });
    }

    /**
     * Filter results by instances containing at least one instance of the target port type
     *
     * @param instancesByService   set of returned instances with valid external network ports,
     *                             filtered based on configuration preferences
     * @param portType             indicator of the desired port type
     */
    private void filterInstancesByPortType(Map<String, List<ServiceInstanceInfo>> instancesByService, String portType) {

        // Putting to an existing key does not change the HashMap's structure, so replacing values
        // inside forEach is allowed. Lists that end up empty are left for filterEmptyServices.
        instancesByService.forEach((targetService, instances) -> {

            instancesByService.put(
                    targetService,
                    instances.stream()
                            .map(instance -> createInfoWithOnlyMatchingPorts(instance, portType))
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList()));
        });
    }

    private void filterEmptyServices(Map<String, List<ServiceInstanceInfo>> instancesByService) {

        // Keys are collected first and removed afterwards, because removing during iteration would
        // throw ConcurrentModificationException.
        List<String> emptyKeys = instancesByService.entrySet().stream()
                .filter(entry -> entry.getValue().isEmpty())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        emptyKeys.forEach(instancesByService::remove);
    }


    /**
     * Wrap up all the logic into one place to get the event map
     *
     * @param callingService caller requesting service instances
     * @param requestedUri targeted service
     * @param requestedPort targeted port type
     * @return event map
     */
    private Map<String, Object> createEventMap(String callingService, String requestedUri, String requestedPort) {

        Map<String, Object> event = new HashMap<>();

        // An unparsable or missing URI gives an empty target name. The port type is stored as
        // given, including null.
        final ServiceUri targetUri = ServiceUri.parse(requestedUri);
        final String targetService = targetUri == null ? "" : targetUri.getServiceName();

        event.put(NR_ATTR_CALLING_SERVICE, callingService);
        event.put(NR_ATTR_TARGET_SERVICE, targetService);
        event.put(NR_ATTR_PORT_TYPE, requestedPort);

        // Every counter starts at 0, so increments can unbox safely and the JSON always contains
        // all four.
        event.put(NR_ATTR_FOUND_SERVICES, 0);
        event.put(NR_ATTR_FOUND_INSTANCES, 0);
        event.put(NR_ATTR_LOCAL_ONLY, 0);
        event.put(NR_ATTR_LOCAL_PREFERRED, 0);

        return event;
    }

    /**
     * Convenience method to increment counts of actions taken for host preferences/overrides
     *
     * @param eventAttrs metrics event attributes
     * @param hostPref preference applied
     */
    private void incrementHostPreference(Map<String, Object> eventAttrs, ServiceHostPreference hostPref) {

        String key = null;

        switch (hostPref) {
            case SERVICE_HOST_LOCAL_ONLY:
                key = NR_ATTR_LOCAL_ONLY;
                break;

            case SERVICE_HOST_LOCAL_PREFERRED:
                key = NR_ATTR_LOCAL_PREFERRED;
                break;
        }

        if (key != null) {
            // The key must already hold an Integer; a missing key would fail when unboxed.
            eventAttrs.put(key, (int) eventAttrs.get(key) + 1);
        }
    }

    /**
     * Log a completed metrics event
     *
     * @param eventAttrs metrics event attributes
     */
    private void recordEvent(Map<String, Object> eventAttrs) {

        // The timestamp is in epoch milliseconds.
        long timestamp = Instant.now().toEpochMilli();
        logEvent(NR_EVENT_LOOKUP_INSTANCES, timestamp, eventAttrs);
    }

    /**
     * Construct and log a metrics event (payload) as JSON
     *
     * @param eventType event type key
     * @param timestamp when event occurred
     * @param eventAttributes associated event data
     */
    private void logEvent(String eventType, long timestamp, Map<String, Object> eventAttributes) {

        try {
            // The JSON is built only when the metrics logger has info enabled. Copying leaves the
            // caller's map unchanged, and eventType and timestamp overwrite any attributes with
            // the same names.
            if (METRICS.isInfoEnabled()) {
                Map<String, Object> odpAttrs = new HashMap<>(eventAttributes);
                odpAttrs.put("eventType", eventType);
                odpAttrs.put("timestamp", timestamp);

                String event = m_mapper.writeValueAsString(odpAttrs);
                 METRICS.info(event);
            }
        } catch (JsonProcessingException e) {
            LOGGER.warn("Unable to convert metrics event (" + eventType + ") to JSON");
        }
    }

    /**
     * Retrieve service host preference configuration with the following precedence:
     *
     * - `.include.[targetService].[callingService]`
     * - `.include.[targetService]`
     * - `.include.default`
     *
     * @param callingService name of the calling service
     * @param targetService name of the requested service
     * @return service host preference type
     */
    private ServiceHostPreference getHostPreferenceFromConfig(String callingService, String targetService) {

        // For caller "a" and target "b", the keys are checked in this order:
        // servicediscovery.grpc.include.b.a, then servicediscovery.grpc.include.b, then
        // servicediscovery.grpc.include.default.
        final String configPrefix = "servicediscovery.grpc.include";

        // The default caller name never gets a per-caller key.
        if (!callingService.equals(DEFAULT_SERVICE_NAME)) {

            final String targetCallerConfigKey =
                    String.format("%s.%s.%s", configPrefix, targetService, callingService);

            if (m_propertyResolver.containsProperty(targetCallerConfigKey)) {
                return ServiceHostPreference.fromString(m_propertyResolver.getProperty(targetCallerConfigKey));
            }
        }

        final String targetOnlyConfigKey = String.format("%s.%s", configPrefix, targetService);

        if (m_propertyResolver.containsProperty(targetOnlyConfigKey)) {
            return ServiceHostPreference.fromString(m_propertyResolver.getProperty(targetOnlyConfigKey));
        }

        final String defaultConfigKey = String.format("%s.default", configPrefix);
        // If the default key is unset, getProperty returns null and fromString yields
        // SERVICE_HOST_ANY.
        return ServiceHostPreference.fromString(m_propertyResolver.getProperty(defaultConfigKey));
    }

    /**
     * Handy wrapper for constructing relevant OpArgInvalid exceptions
     *
     * @param uri resource id of the invalid request
     * @param argumentName name of the invalid argument
     * @param description description of the problem
     * @return operation arg invalid exception
     */
    private static Exception createInvalidArgumentException(String uri, String argumentName, String description)
    {
        // The error is marked as client-caused, with an empty validation code.
        return new OperationArgumentInvalidException.Builder()
                .withAttributeName(argumentName)
                .withResourceId(uri)
                .withValidationCode("")
                .withDescription(description)
                .withErrorSource(ErrorSource.Client)
                .build();
    }
}
