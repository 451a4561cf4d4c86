/*
 * Starts a stub of the flow service over gRPC and an HTTP server that answers getSessionInfo, both
 * on free loopback ports. It then builds a Spring context whose properties point the flow service
 * client at the stub's port. Each test builds a TableauServerAuthUtil from the context's
 * ProxyClientFactory and authenticates a user id against the web server's URL. The HTTP handler
 * stores the Cookie header it receives in a shared static field, so a test can check which session
 * token reached the web API.
 */
package com.vallalor.maestro.vizportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.server.status.reporting.TableauStatusCode;
import com.google.protobuf.StringValue;
import com.sun.net.httpserver.HttpServer;
import com.vallalor.flow.grpc.v1.FlowServiceGrpc;
import com.vallalor.flow.grpc.v1.GenerateWorkgroupSessionTokenForFlowOwnerRequest;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.common.MaestroLocalizationFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;

import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Authenticating as a flow owner: a session token from the flow service over gRPC, then the session
 * info from the server's web client API, each served locally.
 */
class TableauServerAuthUtilTest {

    private static Server grpcServer;
    private static HttpServer webServer;
    private static AnnotationConfigApplicationContext context;
    /**
     * Written on the HTTP server's handler thread and read on the test thread; it holds the Cookie
     * header of the most recent getSessionInfo request.
     */
    private static final AtomicReference<String> cookie = new AtomicReference<>();

    @BeforeAll
    static void start() throws Exception {
        MaestroLocalizationFactory.initialize();
        // Port 0 lets the OS pick a free port, and getPort later reads the real one into the
        // client properties.
        grpcServer = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(new FlowServiceGrpc.FlowServiceImplBase() {
                    @Override
                    public void generateWorkgroupSessionTokenForFlowOwner(GenerateWorkgroupSessionTokenForFlowOwnerRequest request,
                            StreamObserver<StringValue> responseObserver) {
                        // User id 404 drives the failure path; the second test expects it to
                        // surface as a VizportalAuthenticationException carrying NOT_FOUND.
                        if (request.getUserId() == 404) {
                            responseObserver.onError(Status.NOT_FOUND.asRuntimeException());
                            return;
                        }
                        // The token is derived from the id, so user 7 gets "session-of-7", which
                        // the first test expects both in the auth info and in the cookie.
                        responseObserver.onNext(StringValue.of("session-of-" + request.getUserId()));
                        responseObserver.onCompleted();
                    }
                }).build().start();
        webServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        webServer.createContext("/vizportal/api/web/v1/getSessionInfo", exchange -> {
            cookie.set(exchange.getRequestHeaders().getFirst("Cookie"));
            // site.luid and user.userName are the fields the first test asserts on.
            byte[] answer = ("{\"result\":{\"site\":{\"name\":\"Sales\",\"luid\":\"site-luid\",\"urlName\":\"sales\",\"role\":\"Creator\"},"
                    + "\"user\":{\"userName\":\"ann\"}}}").getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the encoded body, which is why the body is
            // encoded before the headers are sent.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        webServer.start();
        context = new AnnotationConfigApplicationContext();
        // addFirst puts these properties ahead of every other source. The port is read from the
        // gRPC server, so that server must be started before this step.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                "vizportal.flowservice.server.enabled", "true",
                "vizportal.flowservice.host", "127.0.0.1",
                "flowservice_0.port", String.valueOf(grpcServer.getPort()))));
        // Scanning registers the channel, client builder and discovery beans, ProxyClientFactory
        // among them. refresh has to come after the properties are added so the beans can see
        // them.
        context.scan("com.vallalor.grpc.channels", "com.vallalor.grpc.clientbuilder", "com.vallalor.grpc.discovery");
        context.refresh();
    }

    @AfterAll
    static void stop() {
        context.close();
        grpcServer.shutdownNow();
        webServer.stop(0);
    }

    @Test
    void authenticatesFlowOwnerWithSessionFromFlowService() throws Exception {
        TableauServerAuthUtil authUtil = new TableauServerAuthUtil(context.getBean(ProxyClientFactory.class), true);
        String serverUrl = "http://127.0.0.1:" + webServer.getAddress().getPort();

        VizportalAuthInfo authInfo = authUtil.authenticate(7L, serverUrl);

        assertEquals("session-of-7", authInfo.getWorkgroupSessionId());
        assertEquals("site-luid", authInfo.getSiteLuid());
        assertEquals("ann", authInfo.getUserName());
        assertEquals(serverUrl, authInfo.getInternalServerHost());
        // Proves the token from the flow service reached the web API as the workgroup_session_id
        // cookie; the cookie value is passed as the failure message.
        assertTrue(cookie.get().contains("workgroup_session_id=session-of-7"), cookie.get());
    }

    @Test
    void unknownOwnerIsAnAuthenticationFailure() {
        TableauServerAuthUtil authUtil = new TableauServerAuthUtil(context.getBean(ProxyClientFactory.class), true);

        VizportalAuthenticationException e = assertThrows(VizportalAuthenticationException.class,
                () -> authUtil.authenticate(404L, "http://127.0.0.1:" + webServer.getAddress().getPort()));

        // The gRPC NOT_FOUND status from the stub has to come through as the matching
        // TableauStatusCode.
        assertEquals(TableauStatusCode.NOT_FOUND, e.getServerStatusInfo().getTableauStatusCode());
    }
}
