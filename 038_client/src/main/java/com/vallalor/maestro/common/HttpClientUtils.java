package com.vallalor.maestro.common;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the HTTP clients of the app (timeouts, TLS checks, connection pooling) and
 * the pooled JAX-RS client that HttpRequestor uses while pooling is on.
 */
public final class HttpClientUtils {

    public static final String CONNECT_TIMEOUT_PROPERTY = "jersey.config.client.connectTimeout";
    public static final String READ_TIMEOUT_PROPERTY = "jersey.config.client.readTimeout";
    public static final int CONNECT_TIMEOUT_MS = 30_000;
    public static final int READ_TIMEOUT_MS = 120_000;

    private static volatile boolean encryptedChannelRequired;
    private static volatile boolean prepengineEncryptedChannelDisabled;
    private static volatile boolean tlsHostnameValidation = true;
    private static volatile int maxTotalPoolSize;
    private static volatile int maxPerRoutePoolSize;
    private static Client pooledClient;

    public HttpClientUtils() {
    }

    /**
     * A JAX-RS client: the shared one when pooled is asked for and pooling is on, else a new client
     * the caller owns.
     */
    public Client getClient(boolean pooled) {
        Client shared = pooled ? getPooledClient() : null;
        return shared != null ? shared : ClientBuilder.newClient();
    }

    /** Client properties every request starts from: the connect and read timeouts. */
    public static Map<String, Object> constructBaseRequestProperties() {
        Map<String, Object> properties = new HashMap<>();
        properties.put(CONNECT_TIMEOUT_PROPERTY, CONNECT_TIMEOUT_MS);
        properties.put(READ_TIMEOUT_PROPERTY, READ_TIMEOUT_MS);
        return properties;
    }

    /** From now on requests share one client, so its connections are kept and reused. */
    public static synchronized void enableHttpConnectionPool(int maxTotal, int maxPerRoute) {
        maxTotalPoolSize = maxTotal;
        maxPerRoutePoolSize = maxPerRoute;
        if (pooledClient == null) {
            pooledClient = ClientBuilder.newClient();
        }
    }

    /** Closes the shared client; later requests each use a client of their own. */
    public static synchronized void shutDownHttpConnectionPool() {
        if (pooledClient != null) {
            pooledClient.close();
            pooledClient = null;
        }
    }

    /** The shared client while pooling is on, else null. */
    static synchronized Client getPooledClient() {
        return pooledClient;
    }

    public static int getMaxTotalPoolSize() {
        return maxTotalPoolSize;
    }

    public static int getMaxPerRoutePoolSize() {
        return maxPerRoutePoolSize;
    }

    public static boolean isEncryptedChannelRequired() {
        return encryptedChannelRequired;
    }

    public static void setEncryptedChannelRequired(boolean required) {
        encryptedChannelRequired = required;
    }

    public static boolean isPrepengineEncryptedChannelDisabled() {
        return prepengineEncryptedChannelDisabled;
    }

    public static void setPrepengineEncryptedChannelDisabled(boolean disabled) {
        prepengineEncryptedChannelDisabled = disabled;
    }

    public static boolean isTlsHostnameValidation() {
        return tlsHostnameValidation;
    }

    public static void setTlsHostnameValidation(boolean validate) {
        tlsHostnameValidation = validate;
    }
}
