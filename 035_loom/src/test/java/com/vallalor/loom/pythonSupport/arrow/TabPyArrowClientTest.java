/*
 * Starts one TLS Arrow Flight server on a free localhost port for the whole class, and builds
 * clients that trust a certificate file chosen from the test resources. The server answers any
 * action with the bytes of "path-1". A client trusting the matching certificate therefore reads
 * that string, while one trusting a different certificate must fail. The server and its allocator
 * live in static fields shared by both tests and are closed once, after them.
 */
package com.vallalor.loom.pythonSupport.arrow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.apache.arrow.flight.Action;
import org.apache.arrow.flight.FlightClient;
import org.apache.arrow.flight.FlightRuntimeException;
import org.apache.arrow.flight.FlightServer;
import org.apache.arrow.flight.Location;
import org.apache.arrow.flight.NoOpFlightProducer;
import org.apache.arrow.flight.Result;
import org.apache.arrow.memory.BufferAllocator;
import org.apache.arrow.memory.RootAllocator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client against a local Arrow Flight server on localhost that answers TabPy's "getUniquePath"
 * action over TLS with the certificate in tabpy-tls/server.pem.
 */
class TabPyArrowClientTest {
    private static BufferAllocator allocator;
    private static FlightServer server;

    @BeforeAll
    static void startServer() throws Exception {
        allocator = new RootAllocator();
        // Ignores the action's type and body, so every action gets the single result "path-1".
        NoOpFlightProducer producer = new NoOpFlightProducer() {
            @Override
            public void doAction(CallContext context, Action action, StreamListener<Result> listener) {
                listener.onNext(new Result("path-1".getBytes(StandardCharsets.UTF_8)));
                listener.onCompleted();
            }
        };
        // Port 0 lets the operating system pick a free port, which client() later reads back
        // through server.getPort().
        server = FlightServer.builder(allocator, Location.forGrpcTls("localhost", 0), producer)
                .useTls(TabPyArrowClientTest.class.getResourceAsStream("/tabpy-tls/server.pem"),
                        TabPyArrowClientTest.class.getResourceAsStream("/tabpy-tls/server.key"))
                .build().start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        // The server is closed before the allocator because it allocates from it, and closing a
        // root allocator that still holds buffers fails.
        server.close();
        allocator.close();
    }

    @Test
    void uniquePathComesFromTheServerOfTheConfiguredCertificate() throws Exception {
        // The string comes back only if the TLS handshake succeeded against the trusted
        // certificate.
        assertEquals("path-1", client("server.pem").getUniqueDataPath());
    }

    @Test
    void serverWithAnotherCertificateIsRefused() throws Exception {
        // other.pem is not the certificate the server presents, so this client cannot verify the
        // server.
        try (FlightClient flight = client("other.pem").getNewFlightClient()) {
            // The lambda holds both the call and the first read, so the test passes whichever of
            // the two raises the exception.
            assertThrows(FlightRuntimeException.class, () -> flight.doAction(new Action("getUniquePath")).hasNext());
        }
    }

    private static TabPyArrowClient client(String certificate) throws Exception {
        // Converted to a file path because the configuration takes a path rather than a stream.
        String path = Paths.get(TabPyArrowClientTest.class.getResource("/tabpy-tls/" + certificate).toURI()).toString();
        // server.getPort() passes the port the operating system picked, and the certificate path
        // decides which server certificate the client trusts.
        BasicAuthConfiguration config = new BasicAuthConfiguration("localhost", 9004, server.getPort(), "", null, path, 5000, 0);
        return new TabPyArrowClient.Builder().setTabPyAuthConfig(config).build();
    }
}
