/*
 * Tests recovery when a server found through discovery becomes unavailable in the middle of a
 * session's request. One in-process gRPC server plays both roles. Its listServiceInstances answers
 * with its own address, so discovery resolves to itself, and a server interceptor records the
 * recovery header of every incoming call. The test first assigns the session a host through
 * discovery. It then runs Transient.retry with a body whose first attempt throws UNAVAILABLE; the
 * second attempt checks that the assignment was dropped, gets a fresh channel and calls
 * listServices on the same server. The shared GrpcChannel singleton is shut down after each test
 * so its channels do not carry into the next.
 */
package com.vallalor.minerva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vallalor.discovery.v5.DiscoveryServiceGrpc;
import com.vallalor.discovery.v5.ListServiceInstancesRequest;
import com.vallalor.discovery.v5.ListServiceInstancesResponse;
import com.vallalor.discovery.v5.ListServicesRequest;
import com.vallalor.discovery.v5.ListServicesResponse;
import com.vallalor.discovery.v5.PortTypePair;
import com.vallalor.discovery.v5.ServiceInstance;
import com.vallalor.minerva.discovery.ColumboDiscoveryProvider;
import com.vallalor.minerva.grpc.GrpcChannel;
import com.vallalor.minerva.grpc.MinervaSession;
import com.vallalor.minerva.interceptors.RecoverFromServerIsDownInterceptor;
import com.vallalor.minerva.utils.Transient;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A server found through discovery goes down for a session's request: the retry drops its channel,
 * rediscovers, reassigns the session and sends the recovery marker with the repeated call.
 */
class MinervaChannelRecoveryTest {
    /**
     * Built from the same name the client interceptor uses, so the server reads exactly the header
     * that the retry adds.
     */
    private static final Metadata.Key<String> RECOVER =
            Metadata.Key.of(RecoverFromServerIsDownInterceptor.key, Metadata.ASCII_STRING_MARSHALLER);

    /**
     * Holds one entry per incoming call, in arrival order, with the header value or the string
     * "null" when the header is absent. It is a copy-on-write list because gRPC server threads add
     * to it while the test thread reads it.
     */
    private final List<String> recoverHeaders = new CopyOnWriteArrayList<>();
    private Server server;
    private ManagedChannel discoveryChannel;

    @BeforeEach
    void startServer() throws Exception {
        DiscoveryServiceGrpc.DiscoveryServiceImplBase service = new DiscoveryServiceGrpc.DiscoveryServiceImplBase() {
            @Override
            public void listServiceInstances(ListServiceInstancesRequest request, StreamObserver<ListServiceInstancesResponse> observer) {
                // Advertises this same server (loopback host, real port) under whatever port type
                // the request asked for, so discovery lands on the test server.
                observer.onNext(ListServiceInstancesResponse.newBuilder().addServiceInstances(ServiceInstance.newBuilder()
                        .setHost("127.0.0.1")
                        .addPortMapping(PortTypePair.newBuilder().setType(request.getPortType()).setPort(server.getPort())))
                        .build());
                observer.onCompleted();
            }

            @Override
            public void listServices(ListServicesRequest request, StreamObserver<ListServicesResponse> observer) {
                observer.onNext(ListServicesResponse.getDefaultInstance());
                observer.onCompleted();
            }
        };
        ServerInterceptor recordHeader = new ServerInterceptor() {
            @Override
            public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call, Metadata headers, ServerCallHandler<ReqT, RespT> next) {
                // String.valueOf turns a missing header into the text "null", which the assertion
                // on the first recorded call compares against.
                recoverHeaders.add(String.valueOf(headers.get(RECOVER)));
                return next.startCall(call, headers);
            }
        };
        // Port 0 lets the OS pick a free port; server.getPort() then supplies the real one to
        // discovery and to the discovery channel.
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(ServerInterceptors.intercept(service, recordHeader)).build().start();
        discoveryChannel = ManagedChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
    }

    @AfterEach
    void stopServer() throws Exception {
        // GrpcChannel is a process-wide singleton, so it is shut down here to keep this test's
        // channels out of other tests.
        GrpcChannel.getInstance().shutdown();
        discoveryChannel.shutdownNow();
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    @Test
    void serverDownIsRecoveredOnRediscoveredHost() {
        GrpcChannel channels = GrpcChannel.getInstance();
        // Discovery is pointed at the test server with service path "services/minerva" and port
        // type "grpc"; the server echoes that port type back in its port mapping.
        channels.init(new ColumboDiscoveryProvider(discoveryChannel, "services/minerva", "grpc"));
        MinervaSession session = new MinervaSession("sess-2");
        String host = "127.0.0.1:" + server.getPort();

        // Getting a channel resolves a host through discovery and records it as the session's
        // assigned host, as the next line checks.
        channels.getChannel(session);
        assertEquals(host, session.getAssignedHostName());

        // A one-element array lets the lambda count attempts: attempt 0 throws, and any later
        // attempt goes to the server.
        int[] calls = {0};
        ListServicesResponse response = Transient.retry(session, () -> {
            if (calls[0]++ == 0) {
                throw Status.UNAVAILABLE.withDescription("server went away").asRuntimeException();
            }
            // Checks that the UNAVAILABLE failure cleared the session's assignment before the
            // repeated call runs.
            assertNull(channels.getAssignedHost(session));
            return DiscoveryServiceGrpc.newBlockingStub(channels.getChannel(session)).listServices(ListServicesRequest.getDefaultInstance());
        }, 0, true);

        assertEquals(ListServicesResponse.getDefaultInstance(), response);
        // After the retry the session is assigned again, to the same host that discovery returns.
        assertEquals(host, channels.getAssignedHost(session));
        // The discovery calls carry no marker; the repeated request does.
        assertEquals("true", recoverHeaders.get(recoverHeaders.size() - 1));
        assertEquals("null", recoverHeaders.get(0));
    }
}
