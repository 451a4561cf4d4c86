package com.vallalor.discovery;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Discovery variant that returns every entry of the best SRV priority instead of picking one,
 * leaving the choice among them to the caller.
 */
public final class GrpcClientSideLoadBalancerHook {
    private static final Logger LOGGER = Logger.getLogger(
        GrpcClientSideLoadBalancerHook.class.getName());

    private GrpcClientSideLoadBalancerHook() {}

    /**
     * For a given service name, return a list of URI's.
     *
     * This method looks for environment variables set in the calling process.
     * Environment variables may be a host-port pair or an SRV DNS query.
     *
     * The env vars are:
     * 1. ${SERVICE}_SERVICE_HOST and ${SERVICE}_SERVICE_PORT -- These env vars hold
     *    the hostname or service IP, and the port number.
     *    Setting these two env vars causes this method to return a singleton list.
     * 2. ${SERVICE}_SERVICE_SRV -- a DNS SRV query; all entries of the most preferred
     *    priority are returned.
     * Configuring both the host and the SRV env var is an error.
     *
     * Environment variable names are pre-processed as:
     * 1. Hyphens ('-') replaced by underscores ('_')
     * 2. Converted to upper case.
     *
     * @param serviceName The service name to discover
     * @return A Collection of URI, of size 1 for host-port mapping, of size 0..N for service discovery mapping
     */
    @NotNull
    public static Collection<URI> urisForService(@NotNull final String serviceName) {
        if (null == serviceName || serviceName.isEmpty()) {
            throw new IllegalArgumentException("serviceName must not be empty");
        }

        // Locale.ROOT keeps the upper-casing independent of the default locale. Example:
        // "user-store" gives USER_STORE_SERVICE_HOST, USER_STORE_SERVICE_PORT and
        // USER_STORE_SERVICE_SRV.
        final String hostProperty = String.format("%s_SERVICE_HOST", serviceName).toUpperCase(
            Locale.ROOT).replace('-', '_');
        final String portProperty = String.format("%s_SERVICE_PORT", serviceName).toUpperCase(
            Locale.ROOT).replace('-', '_');
        final String srvProperty = String.format("%s_SERVICE_SRV", serviceName).toUpperCase(
            Locale.ROOT).replace('-', '_');

        return urisFromProperties(serviceName, hostProperty, portProperty, srvProperty);
    }

    /**
     * For a given serviceName and port name, return a list of URI's.
     *
     * If the port name is null or empty, service discovery will use the default behavior with no port name.
     *
     * The env vars are:
     * 1. ${SERVICE}_SERVICE_HOST and ${SERVICE}_SERVICE_PORT_${PORT_NAME} -- These env vars hold
     *    the hostname or service IP, and the port number.
     * 2. ${SERVICE}_SERVICE_SRV_${PORT_NAME} -- a DNS SRV query; all entries of the most preferred
     *    priority are returned.
     * Configuring both the host and the SRV env var is an error.
     *
     * Environment variable names are pre-processed as:
     * 1. Hyphens ('-') replaced by underscores ('_')
     * 2. Converted to upper case.
     *
     * @param serviceName The service name to discover
     * @param portName The port name to discover. If port name is null or empty, will use the default service discovery behavior.
     * @return A Collection of URI, of size 1 for host-port mapping, of size 0..N for service discovery mapping
     */
    @NotNull
    public static Collection<URI> urisForServiceWithNamedPort(@NotNull final String serviceName,
                                                              @Nullable final String portName) {
        if (null == serviceName || serviceName.isEmpty()) {
            throw new IllegalArgumentException("serviceName must not be empty");
        }
        // A missing port name falls back to the plain variable names, so both overloads agree on
        // that case.
        if (null == portName || portName.isEmpty()) {
            return urisForService(serviceName);
        }

        // Only the port and SRV names carry the port-name suffix; the host variable is shared by
        // all ports. Example: service "auth" with port "grpc-web" gives AUTH_SERVICE_HOST,
        // AUTH_SERVICE_PORT_GRPC_WEB and AUTH_SERVICE_SRV_GRPC_WEB.
        final String hostProperty = String.format("%s_SERVICE_HOST", serviceName).toUpperCase(
            Locale.ROOT)
                                          .replace('-', '_');
        final String portProperty = String.format("%s_SERVICE_PORT_%s", serviceName, portName)
                                            .toUpperCase(Locale.ROOT)
                                            .replace('-', '_');
        final String srvProperty = String.format("%s_SERVICE_SRV_%s", serviceName, portName)
                                           .toUpperCase(Locale.ROOT)
                                           .replace('-', '_');

        return urisFromProperties(serviceName, hostProperty, portProperty, srvProperty);
    }

    @NotNull
    private static Collection<URI> urisFromProperties(final String serviceName,
                                                      final String hostProperty,
                                                      final String portProperty,
                                                      final String srvProperty) {
        // Every lookup below reads this one map.
        final Map<String, String> environment = System.getenv();

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(String.format(
                "Starting discovery of serviceName: %s, " +
                "hostProperty: %s=%s, portProperty: %s=%s, srvProperty: %s=%s",
                serviceName,
                hostProperty, environment.get(hostProperty),
                portProperty, environment.get(portProperty),
                srvProperty, environment.get(srvProperty)));
        }

        final String propertiesUsed;
        final List<URI> uris;

        // Presence of a variable, not its value, picks the branch. Host plus port is used only
        // when no SRV variable is set.
        if (environment.containsKey(hostProperty)) {
            if (environment.containsKey(srvProperty)) {
                // Conflicting configuration -- don't know which one to prefer
                throw new RuntimeException(String.format(
                    "Configuration error. Environment variables %s and %s are configured. " +
                    "Configure either _HOST:_PORT or _SRV.", hostProperty, srvProperty));
            }
            if (!environment.containsKey(portProperty)) {
                throw new RuntimeException(String.format(
                    "Configuration error. Environment variable %s is configured, " +
                    "but %s is missing. Configure both parts of _HOST:_PORT.",
                    hostProperty, portProperty));
            }

            // The port text is parsed by createUri. Non-numeric text throws NumberFormatException,
            // and a value outside 0..65535 throws IllegalArgumentException.
            uris = java.util.Collections.singletonList(
                ServiceDiscoveryClient.createUri(environment.get(hostProperty),
                                                 environment.get(portProperty)));
            propertiesUsed = String.format("properties %s and %s", hostProperty, portProperty);
        } else {
            if (!environment.containsKey(srvProperty)) {
                throw new RuntimeException(String.format(
                    "Configuration error. Cannot discover service %s because neither " +
                    "%s:%s nor %s are configured in environment variables.",
                    serviceName, hostProperty, portProperty, srvProperty));
            }

            propertiesUsed = String.format("property %s", srvProperty);

            final String srvQuery = environment.get(srvProperty);
            final List<SrvEntry> srvEntries = DnsLookup.srvQueryAll(srvQuery);

            // null covers both NXDOMAIN and a name with no SRV records. It becomes an empty list
            // so the @NotNull return holds, while configuration errors throw instead.
            if (null == srvEntries) {
                // query returned no results
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(String.format(
                        "DNS SRV query returned no results for service %s based on configuration %s=%s",
                        serviceName, srvProperty, srvQuery));
                }

                return Collections.emptyList();
            }

            // Entries keep DNS response order, and weight is not applied here.
            uris = srvEntries.stream()
                           .map(GrpcClientSideLoadBalancerHook::uriFromSrvEntry)
                           .collect(Collectors.toList());
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(String.format("Service '%s' resolved to %s via %s",
                                        serviceName, uris, propertiesUsed));
        }
        return uris;
    }

    private static URI uriFromSrvEntry(final SrvEntry srvEntry) {
        // SrvEntry has already checked the port against 0..65535, so the range check in createUri
        // passes.
        return ServiceDiscoveryClient.createUri(srvEntry.getTarget(), srvEntry.getPort());
    }
}
