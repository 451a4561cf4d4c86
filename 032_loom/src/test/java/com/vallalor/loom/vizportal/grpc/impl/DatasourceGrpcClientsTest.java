/*
 * Checks two gRPC clients against a local Netty server that hosts fake datasource and publishing
 * services on a port the operating system picks. A Spring context is given properties that point
 * the monolith channel at that port, and its ProxyClientFactory backs a shared GrpcServiceHelper.
 * The server, context and helper are static: they are created once in start() and shut down in
 * stop() around both tests. The read test sends a document in two chunks split inside one
 * multi-byte character and expects the exact string back. The publish test replaces the factory so
 * that the client gets an asynchronous stub, and expects the server's error status to reach the
 * caller.
 */
package com.vallalor.loom.vizportal.grpc.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.ByteString;
import com.vallalor.domain.content.v1.DatasourceServiceGrpc;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.GetDatasourceDocumentStreamRequest;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass.GetDatasourceDocumentStreamResponse;
import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.grpc.helper.GrpcServiceHelper;
import com.vallalor.publish.datasource.IPublishDatasourceService;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceRequest;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceResponse;
import com.vallalor.publishing.grpc.v1.PublishingServiceGrpc;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * Reading a published datasource document and publishing a reduced datasource through the gRPC
 * clients, against a local server found through configuration.
 */
class DatasourceGrpcClientsTest {

    /**
     * The 'é' is two bytes in UTF-8 and every character before it is ASCII, so its character index
     * and byte index are the same, which the split below relies on.
     */
    private static final String DOCUMENT = "<datasource caption='Ventes réelles'/>";
    /**
     * The same session goes to both client calls; neither fake service reads it.
     */
    private static final FlowEditSession SESSION = new FlowEditSession("s1", 1, "site-1", 2, "ann", "user-2", null, null);

    private static Server server;
    private static AnnotationConfigApplicationContext context;
    private static GrpcServiceHelper helper;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 makes the OS choose a free port, which server.getPort() then gives both to the
        // Spring property and to the direct channel.
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(new DatasourceServiceGrpc.DatasourceServiceImplBase() {
                    @Override
                    public void getDatasourceDocumentStream(GetDatasourceDocumentStreamRequest request,
                            StreamObserver<GetDatasourceDocumentStreamResponse> responseObserver) {
                        // The chunk boundary falls inside the two bytes of 'é'.
                        byte[] bytes = DOCUMENT.getBytes(StandardCharsets.UTF_8);
                        // 'é' is at character 29, so split is 30; it fills bytes 29 and 30, so the
                        // first chunk ends after its first byte. A client that decoded each chunk
                        // on its own would not get DOCUMENT back.
                        int split = DOCUMENT.indexOf('é') + 1;
                        responseObserver.onNext(chunk(Arrays.copyOfRange(bytes, 0, split)));
                        // The second chunk starts with the second byte of 'é' and runs to the end
                        // of the array.
                        responseObserver.onNext(chunk(Arrays.copyOfRange(bytes, split, bytes.length)));
                        // The stream only ends here, so the client has to wait for completion
                        // before it has the whole document.
                        responseObserver.onCompleted();
                    }
                })
                .addService(new PublishingServiceGrpc.PublishingServiceImplBase() {
                    @Override
                    public StreamObserver<PublishReducedDatasourceRequest> publishReducedDatasource(
                            StreamObserver<PublishReducedDatasourceResponse> responseObserver) {
                        // Incoming requests and client errors are dropped; only the end of the
                        // client's stream causes a reply.
                        return new StreamObserver<>() {
                            @Override
                            public void onNext(PublishReducedDatasourceRequest request) {
                            }

                            @Override
                            public void onError(Throwable t) {
                            }

                            @Override
                            public void onCompleted() {
                                // An answer goes out, then the server fails the call.
                                responseObserver.onNext(PublishReducedDatasourceResponse.newBuilder().setDatasourceLuid("ds-1").build());
                                // The error comes after a valid response, so the test shows
                                // whether the client reports the failure or returns the earlier
                                // datasource LUID.
                                responseObserver.onError(Status.PERMISSION_DENIED.asRuntimeException());
                            }
                        };
                    }
                })
                .build().start();
        context = new AnnotationConfigApplicationContext();
        // addFirst puts these values ahead of every other property source, so the test port wins
        // over any configured one.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
                "vizportal.monolith_grpc.server.enabled", "true",
                "vizportal.monolith_grpc.host", "127.0.0.1",
                "monolith_grpc_0.port", String.valueOf(server.getPort()))));
        // The properties are already set when beans are created during refresh(), so the scanned
        // channel and discovery beans see the test host and port.
        context.scan("com.vallalor.grpc.channels", "com.vallalor.grpc.clientbuilder", "com.vallalor.grpc.discovery");
        context.refresh();
        // The helper wraps the context's real factory, so the read test goes through
        // configuration-driven discovery.
        helper = new GrpcServiceHelper(context.getBean(ProxyClientFactory.class));
    }

    @AfterAll
    static void stop() {
        // shutdownNow cancels any calls still running instead of waiting for them.
        context.close();
        server.shutdownNow();
    }

    /**
     * ByteString.copyFrom copies the slice, so each response owns its bytes.
     */
    private static GetDatasourceDocumentStreamResponse chunk(byte[] bytes) {
        return GetDatasourceDocumentStreamResponse.newBuilder().setData(ByteString.copyFrom(bytes)).build();
    }

    @Test
    void readsADocumentWhoseCharacterSpansTwoChunks() throws Exception {
        DatasourceGrpcServiceClientImpl client = new DatasourceGrpcServiceClientImpl(helper);
        // The service client is set up after construction and before the read, from the helper's
        // factory.
        client.initializeDatasourceServiceClient();

        // The fake server ignores the path and session, so this checks only that the chunks are
        // put back together into the original text.
        assertEquals(DOCUMENT, client.getDatasourceDocument("sites/1/datasources/sales", SESSION));
    }

    @Test
    void publishFailsWhenTheServerEndsTheCallWithAnError() {
        // The factory's clients call blocking stubs, which have no client-streaming methods, so the
        // publish stream goes through the asynchronous stub.
        ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
        // The method reference turns the async stub's client-streaming call into an
        // IPublishDatasourceService, so the interface must have a single method of that shape.
        IPublishDatasourceService stub = PublishingServiceGrpc.newStub(channel)::publishReducedDatasource;
        PublishingGrpcServiceClientImpl client = new PublishingGrpcServiceClientImpl(new GrpcServiceHelper(
                new ProxyClientFactory(null, null) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public <C> C createClient(ProxyClient.Parameters<C> parameters) {
                        // Whatever client type is asked for, the stub comes back; the unchecked
                        // cast only holds while the publishing client asks for an
                        // IPublishDatasourceService.
                        return (C) stub;
                    }
                }));
        // This goes through the overridden createClient, so the client ends up holding the stub.
        client.initializePublishDatasourceServiceClient();
        // The server ignores the request contents, so these values only need to make a valid
        // request.
        DatasourcePublishParameters parameters = new DatasourcePublishParameters()
                .withDatasourceName("Sales")
                .withProjectLuid("p-1")
                .withDescription("")
                .withSelectIntoOptions(Map.of("extractSize", "10"));

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> client.publishDatasource(parameters, "<datasource/>", SESSION));

        // Status.fromThrowable searches the cause chain for a gRPC status, so this passes even if
        // the client wraps the StatusRuntimeException.
        assertEquals(Status.Code.PERMISSION_DENIED, Status.fromThrowable(e).getCode());
        channel.shutdownNow();
    }
}
