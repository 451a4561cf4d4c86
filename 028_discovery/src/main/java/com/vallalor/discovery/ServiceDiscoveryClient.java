package com.vallalor.discovery;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("SameParameterValue")
public final class ServiceDiscoveryClient {
    private static final Logger LOGGER = Logger.getLogger(ServiceDiscoveryClient.class.getName());
    private static final int PORT_MAX = 65535;
    private static final int PORT_MIN = 0;
    /**
     * With no scheme, userInfo, path, query or fragment the URI renders as //host:port.
     */
    private static final String NULL_URI_SCHEME = null;

    private ServiceDiscoveryClient() {}

    /**
     * For a given serviceName, return a URI.
     * Queries DNS if an SRV env var is configured.
     * <p>
     * The env vars are:
     * <pre>
     * 1. ${SERVICE}_SERVICE_HOST and ${SERVICE}_SERVICE_PORT -- These env vars hold
     *    the hostname or service IP, and the port number.
     * 2. ${SERVICE}_SERVICE_SRV -- a DNS SRV query; one entry of the most preferred priority
     *    is chosen at random, weighted by the entries' weights.
     * </pre>
     * Configuring both the host and the SRV env var is an error.
     * <p>
     * Environment variable names are pre-processed as:
     * <ul>
     * <li>Hyphens ('-') replaced by underscores ('_')
     * <li>Converted to upper case.
     * </ul>
     *
     * @param serviceName The service name to discover
     * @return URI, or null if the DNS SRV query returns no results
     */
    @Nullable
    public static URI uriForService(@NotNull final String serviceName) {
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

        return uriFromProperties(serviceName, hostProperty, portProperty, srvProperty);
    }

    /**
     * For a given serviceName and port name, return a URI.
     * Queries DNS if an SRV env var is configured.
     * <p>
     * If the port name is null or empty, service discovery will use the default behavior with no port name.
     * <p>
     * The env vars are:
     * <pre>
     * 1. ${SERVICE}_SERVICE_HOST and ${SERVICE}_SERVICE_PORT_${PORT_NAME} -- These env vars hold
     *    the hostname or service IP, and the port number.
     * 2. ${SERVICE}_SERVICE_SRV_${PORT_NAME} -- a DNS SRV query; one entry of the most preferred
     *    priority is chosen at random, weighted by the entries' weights.
     * </pre>
     * Configuring both the host and the SRV env var is an error.
     * <p>
     * Environment variable names are pre-processed as:
     * <ul>
     * <li>Hyphens ('-') replaced by underscores ('_')
     * <li>Converted to upper case.
     * </ul>
     *
     * @param serviceName The service name to discover
     * @param portName The port name to discover. If port name is null or empty, will use the default service discovery behavior.
     * @return URI, or null if the DNS SRV query returns no results
     */
    @Nullable
    public static URI uriForServiceWithNamedPort(@NotNull final String serviceName,
                                                 @Nullable final String portName) {
        if (null == serviceName || serviceName.isEmpty()) {
            throw new IllegalArgumentException("serviceName must not be empty");
        }
        // A missing port name falls back to the plain variable names, so both overloads agree on
        // that case.
        if (null == portName || portName.isEmpty()) {
            return uriForService(serviceName);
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

        return uriFromProperties(serviceName, hostProperty, portProperty, srvProperty);
    }

    @Nullable
    private static URI uriFromProperties(final String serviceName,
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
        final URI uri;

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

            // Non-numeric port text throws NumberFormatException, and a value outside 0..65535
            // throws IllegalArgumentException.
            uri = ServiceDiscoveryClient.createUri(environment.get(hostProperty),
                                                   environment.get(portProperty));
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
            // Only the lowest priority is considered, and within it the entry is drawn at random,
            // weighted by weight.
            final SrvEntry srvEntry = DnsLookup.srvQuery(srvQuery);

            if (null == srvEntry) {
                // query returned no results
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(String.format(
                        "DNS SRV query returned no results for service %s based on configuration %s=%s",
                        serviceName, srvProperty, srvQuery));
                }
                // null is returned only when DNS gives no answer; every configuration error throws
                // instead.
                return null;
            }

            uri = ServiceDiscoveryClient.createUri(srvEntry.getTarget(),
                                                   srvEntry.getPort());
        }

        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.finest(String.format("Service '%s' resolved to %s via %s",
                                        serviceName, uri, propertiesUsed));
        }
        return uri;
    }

    @NotNull
    static URI createUri(@NotNull final String host, final int port) {
        // Port 0 is accepted. Negatives are rejected, so the URI never gets the -1 value that URI
        // uses for an undefined port.
        if (port < PORT_MIN || port > PORT_MAX) {
            throw new IllegalArgumentException("Invalid port: " + port);
        }
        try {
            return new URI(NULL_URI_SCHEME, // scheme
                           null,  // userInfo
                           host,
                           port,
                           null,  // path
                           null,  // query
                           null   // fragment
            );
        } catch (URISyntaxException e) {
            // Host text that URI syntax rejects ends up here, wrapped as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @NotNull
    static URI createUri(@NotNull final String host, @NotNull final String portString) {
        // parseInt does no trimming, so " 8080" throws NumberFormatException.
        return createUri(host, Integer.parseInt(portString));
    }
}
