/*
 * Creates Arrow Flight clients for a TabPy server from a basic-auth configuration.
 * getNewFlightClient builds a fresh client on each call, all sharing one static allocator. It uses
 * TLS when the configuration has a certificate, and it attaches a Basic Authorization header
 * through middleware. getUniqueDataPath opens a short-lived client to ask the server for a data
 * path. put and get hand a new client to a writer or reader, which then holds it. Builder supplies
 * the configuration.
 */
package com.vallalor.loom.pythonSupport.arrow;

import com.vallalor.loom.extensibility.security.SSLUtils;
import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.arrow.flight.Action;
import org.apache.arrow.flight.CallHeaders;
import org.apache.arrow.flight.CallInfo;
import org.apache.arrow.flight.CallOption;
import org.apache.arrow.flight.CallStatus;
import org.apache.arrow.flight.FlightClient;
import org.apache.arrow.flight.FlightClientMiddleware;
import org.apache.arrow.flight.Location;
import org.apache.arrow.flight.Result;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TabPyArrowClient establishes connections to the Arrow Flight Server.
 */
public class TabPyArrowClient {
    private static final Logger logger = LoggerFactory.getLogger(TabPyArrowClient.class);

    /**
     * One root allocator is shared by every client this class creates in the JVM.
     */
    private static final BufferAllocator ALLOCATOR = new RootAllocator();

    private final BasicAuthConfiguration authConfig;

    private TabPyArrowClient(Builder builder) {
        this.authConfig = builder.authConfig;
    }

    /**
     * Call getNewFlightClient when a new connection to the Arrow Flight server is needed
     */
    public FlightClient getNewFlightClient() {
        Map<String, String> headers = new HashMap<>();
        // The header is added only for a non-blank username. For example, user "u" with password
        // "p" sends "Basic " followed by the Base64 of "u:p", encoded with the platform default
        // charset.
        if (StringUtils.isNotBlank(authConfig.getUsername())) {
            String creds = authConfig.getUsername() + ":" + authConfig.getPassword();
            String encodedCreds = Base64.getEncoder().encodeToString(creds.getBytes());
            headers.put("Authorization", "Basic " + encodedCreds);
        }

        // The presence of a certificate alone decides between TLS and plaintext gRPC on the
        // configured Arrow Flight port.
        boolean useTls = authConfig.hasCertificate();
        Location location = useTls
                ? Location.forGrpcTls(authConfig.getHost(), authConfig.getArrowFlightPort())
                : Location.forGrpcInsecure(authConfig.getHost(), authConfig.getArrowFlightPort());

        try {
            BufferAllocator allocator = ALLOCATOR;
            FlightClient.Builder builder = FlightClient.builder(allocator, location)
                    .intercept(new TabPyArrowClientMiddleware.Factory(headers));
            if (useTls){
                // The configured certificate is opened as PEM and trusted for the TLS connection.
                builder = builder.useTls().trustedCertificates(SSLUtils.openAsPem(authConfig.getCertificate()));
            }
            FlightClient client = builder.build();
            logger.info("connected to " + location.getUri());
            return client;
        } catch (Exception e) {
            logger.error(e.getClass().getSimpleName());
            logger.error(e.getMessage());
            throw new IllegalStateException("Unable to create Flight client for " + location.getUri(), e);
        }
    }

    /**
     * getUniqueDataPath requests from the server a unique path that is used by writers/readers
     */
    public String getUniqueDataPath() {
        // try-with-resources closes this client once the action completes.
        try (FlightClient client = getNewFlightClient()) {

            Iterator<Result> response = client.doAction(new Action("getUniquePath"));
            // If the server sends no result, "tempid" is returned; if it sends several, the last
            // body wins.
            String responseBody = "tempid";
            while (response.hasNext()) {
                Result r = response.next();
                responseBody = new String(r.getBody(), StandardCharsets.UTF_8);
            }
            return responseBody;
        } catch (Exception e) {
            logger.error(e.getClass().getSimpleName());
            logger.error(e.getMessage());
        }
        return "";
    }

    /**
     * put returns a new TabPyArrowWriter with a long lived client and dataPath
     */
    public TabPyArrowWriter put(String dataPath, Map<String, String> metadata) {
        // The client is not closed here; it is handed to the writer.
        FlightClient client = getNewFlightClient();
        return new TabPyArrowWriter(dataPath, metadata, client);
    }

    /**
     * get returns a new TabPyArrowReader with a long lived client and dataPath
     */
    public TabPyArrowReader get(String dataPath) {
        // The reader closes this client in its own close method.
        FlightClient client = getNewFlightClient();
        return TabPyArrowReader.newReader(dataPath, client);
    }

    public static class Builder {
        private BasicAuthConfiguration authConfig;

        public Builder setTabPyAuthConfig(BasicAuthConfiguration config) {
            this.authConfig = config;
            return this;
        }

        /**
         * Build a new TabPyArrowClient
         */
        public TabPyArrowClient build() {
            return new TabPyArrowClient(this);
        }
    }

    /**
     * Acts only on outgoing headers; the received-header and completion callbacks do nothing.
     */
    private static class TabPyArrowClientMiddleware implements FlightClientMiddleware {
        private final Map<String, String> headers;

        private TabPyArrowClientMiddleware(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public void onBeforeSendingHeaders(CallHeaders outgoingHeaders) {
            for (Map.Entry<String, String> kv : headers.entrySet()) {
                outgoingHeaders.insert(kv.getKey(), kv.getValue());
            }
        }

        @Override
        public void onHeadersReceived(CallHeaders incomingHeaders) {
        }

        @Override
        public void onCallCompleted(CallStatus status) {
        }

        /**
         * Creates a new middleware for each call, with all of them sharing the same header map.
         */
        static class Factory implements FlightClientMiddleware.Factory {
            Map<String, String> headers;

            Factory(Map<String, String> headers) {
                this.headers = headers;

            }

            @Override
            public FlightClientMiddleware onCallStarted(CallInfo info) {
                return new TabPyArrowClientMiddleware(headers);
            }
        }
    }
}
