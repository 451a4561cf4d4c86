/*
 * Starts the discovery server as its application class wires it, in a Spring context whose
 * settings come from system properties. It listens on a free port over a temporary registry file
 * of six instances on two hosts, with this node as node1. Each test calls one API version through
 * generated blocking stubs on a shared plaintext channel. Together the tests check listing, port
 * filtering, services served from ports of other instances, local-only and local-preferred
 * selection, the health count, and the error codes and trailers for bad requests.
 */
package com.vallalor.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.discovery.app.DiscoveryServiceApplication;
import com.vallalor.discovery.health.v1.DiscoveryServiceHealthCheckGrpc;
import com.vallalor.discovery.health.v1.HealthCheckRequest;
import com.vallalor.discovery.health.v1.HealthCheckResponse;
import com.vallalor.discovery.v3.DiscoveryServiceOuterClass;
import com.vallalor.discovery.v5.ListServiceInstancesRequest;
import com.vallalor.discovery.v5.PortTypePair;
import com.vallalor.discovery.v5.ServiceInstance;
import com.vallalor.grpc.status.StatusAttributeKey;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the discovery server as DiscoveryServiceApplication wires it, on a free port, over a
 * registry file of two nodes (this node is "node1"), and calls it through the generated stubs.
 */
class DiscoveryServerTest {
    /**
     * Four services, six instances: three on node1 and three on node2. Two instances of one
     * service on different hosts carry a "flowprocessor" port, and one instance carries a "grpc"
     * port.
     */
    private static final String REGISTRY = "["
            + "{\"service\":\"tabadminagent\",\"id\":\"node1:0\",\"host\":\"node1\",\"ports\":{\"primary\":8850,\"columbo\":9025}},"
            + "{\"service\":\"backgrounder\",\"id\":\"node1:0\",\"host\":\"node1\",\"ports\":{\"primary\":8250,\"flowprocessor\":8260}},"
            + "{\"service\":\"backgrounder\",\"id\":\"node2:1\",\"host\":\"node2\",\"ports\":{\"primary\":8251,\"flowprocessor\":8261}},"
            + "{\"service\":\"vizportal\",\"id\":\"node2:0\",\"host\":\"node2\",\"ports\":{\"primary\":8600,\"grpc\":8650}},"
            + "{\"service\":\"search\",\"id\":\"node1:0\",\"host\":\"node1\",\"ports\":{\"primary\":8700}},"
            + "{\"service\":\"search\",\"id\":\"node2:0\",\"host\":\"node2\",\"ports\":{\"primary\":8701}}]";
    /**
     * "host" makes node1 the local node. Local-preferred selection is switched on for "search"
     * only.
     */
    private static final Map<String, String> PROPERTIES = Map.of(
            "host", "node1",
            "servicediscovery.grpc.include.search", "local_preferred");

    /**
     * Static, so the static setup can use it; one directory serves every test in the class.
     */
    @TempDir
    static Path s_registryDir;
    private static AnnotationConfigApplicationContext s_context;
    private static ManagedChannel s_channel;

    @BeforeAll
    static void startServer() throws IOException {
        Files.writeString(s_registryDir.resolve("serviceregistry.json"), REGISTRY);
        int port;
        // Binding port 0 and closing the socket gives a port number that is free at that moment
        // for the server to take.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The channel below connects to this port, so the server is expected to listen on the port
        // this property gives.
        System.setProperty("tabadminagent.columbo.port", Integer.toString(port));
        System.setProperty("service.registry.directory", s_registryDir.toString());
        // Every property is set before the context is constructed, because that constructor also
        // refreshes it and the beans read the settings while being created.
        PROPERTIES.forEach(System::setProperty);
        s_context = new AnnotationConfigApplicationContext(DiscoveryServiceApplication.class);
        s_channel = ManagedChannelBuilder.forAddress("127.0.0.1", port).usePlaintext().build();
    }

    @AfterAll
    static void stopServer() throws InterruptedException {
        // The channel closes before the server goes away. Every property set in startServer is
        // then cleared so it does not reach other test classes.
        s_channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        s_context.close();
        for (String key : List.of("tabadminagent.columbo.port", "service.registry.directory")) {
            System.clearProperty(key);
        }
        PROPERTIES.keySet().forEach(System::clearProperty);
    }

    /**
     * Fully qualified, because the generated classes of several API versions share simple names.
     */
    private static com.vallalor.discovery.v5.DiscoveryServiceGrpc.DiscoveryServiceBlockingStub v5() {
        return com.vallalor.discovery.v5.DiscoveryServiceGrpc.newBlockingStub(s_channel);
    }

    private static List<ServiceInstance> v5Instances(String uri, String portType) {
        return v5().listServiceInstances(
                ListServiceInstancesRequest.newBuilder().setServiceUri(uri).setPortType(portType).build()).getServiceInstancesList();
    }

    /**
     * toMap would fail on a repeated port type, so this also checks that each type appears once.
     */
    private static Map<String, Integer> ports(ServiceInstance instance) {
        return instance.getPortMappingList().stream().collect(Collectors.toMap(PortTypePair::getType, PortTypePair::getPort));
    }

    @Test
    void v3ListsRegistryAndEmbeddedServices() {
        List<DiscoveryServiceOuterClass.Service> services = com.vallalor.discovery.v3.DiscoveryServiceGrpc.newBlockingStub(s_channel)
                .listServices(DiscoveryServiceOuterClass.ListServicesRequest.getDefaultInstance()).getServicesList();
        // Seven names: the four registry services plus three more that the server itself lists.
        assertEquals(Set.of("tabadminagent", "backgrounder", "vizportal", "search", "columbo", "flowprocessor", "querycache"),
                     services.stream().map(DiscoveryServiceOuterClass.Service::getServiceName).collect(Collectors.toSet()));
        assertTrue(services.stream().anyMatch(s -> s.getUri().equals("services/columbo")));
    }

    @Test
    void v5ListsInstancesWithTheirPorts() {
        // An empty port type applies no filter, so every port of the instance is returned.
        List<ServiceInstance> instances = v5Instances("services/vizportal", "");
        assertEquals(1, instances.size());
        ServiceInstance vizportal = instances.get(0);
        assertEquals("services/vizportal/service_instances/node2:0", vizportal.getUri());
        assertEquals("node2", vizportal.getHost());
        assertEquals(Map.of("primary", 8600, "grpc", 8650), ports(vizportal));
        assertTrue(vizportal.getPortMappingList().stream()
                            .anyMatch(p -> p.getUri().equals("services/vizportal/service_instances/node2:0/ports/grpc")));

        // A port type alone searches every service and keeps only that port.
        List<ServiceInstance> grpcOnly = v5Instances("", "grpc");
        // Only one registry instance has a "grpc" port, the node2 one with 8650.
        assertEquals(1, grpcOnly.size());
        assertEquals(Map.of("grpc", 8650), ports(grpcOnly.get(0)));
    }

    @Test
    void embeddedServiceIsTheContainerInstancesWithOnePort() {
        List<ServiceInstance> instances = v5Instances("services/flowprocessor", "");
        // The expected instances reuse the ids of the two registry instances that carry a
        // "flowprocessor" port, and each keeps only that port, 8260 or 8261.
        assertEquals(Set.of("services/flowprocessor/service_instances/node1:0", "services/flowprocessor/service_instances/node2:1"),
                     instances.stream().map(ServiceInstance::getUri).collect(Collectors.toSet()));
        assertEquals(Set.of(Map.of("flowprocessor", 8260), Map.of("flowprocessor", 8261)),
                     instances.stream().map(DiscoveryServerTest::ports).collect(Collectors.toSet()));
    }

    @Test
    void v4ListsOnlyLocalInstances() {
        List<com.vallalor.discovery.v4.ServiceInstance> local = com.vallalor.discovery.v4.DiscoveryServiceGrpc.newBlockingStub(s_channel)
                .listLocalServiceInstances(com.vallalor.discovery.v4.ListServiceInstancesRequest.newBuilder()
                                                   .setServiceUri("services/backgrounder").build())
                .getServiceInstancesList();
        // The service runs on node1 and node2, and only node1 is local.
        assertEquals(1, local.size());
        assertEquals("node1", local.get(0).getHost());
    }

    @Test
    void hostPreferenceKeepsLocalInstancesWhenThereAreAny() {
        // "search" runs on both nodes, and local preference keeps only node1's instance.
        List<ServiceInstance> search = v5Instances("services/search", "");
        assertEquals(1, search.size());
        assertEquals("node1", search.get(0).getHost());
        // local_preferred falls back to every instance when none is local.
        System.setProperty("servicediscovery.grpc.include.vizportal", "local_preferred");
        try {
            assertEquals(1, v5Instances("services/vizportal", "").size());
        } finally {
            System.clearProperty("servicediscovery.grpc.include.vizportal");
        }
    }

    @Test
    void healthCheckAnswersServing() {
        HealthCheckResponse response = DiscoveryServiceHealthCheckGrpc.newBlockingStub(s_channel).check(HealthCheckRequest.getDefaultInstance());
        assertEquals(HealthCheckResponse.ServingStatus.SERVING, response.getStatus());
        // Seven matches the service names listed through v3.
        assertEquals(7, response.getServiceCount());
    }

    @Test
    void unknownOrMalformedRequestsGiveTheCodesAnswers() {
        // A well-formed uri naming no known service gives an empty list, not an error.
        assertTrue(v5Instances("services/nosuch", "").isEmpty());

        // With neither filter given, the trailers list both attribute names and mark the client as
        // the error source.
        StatusRuntimeException missing = assertThrows(StatusRuntimeException.class, () -> v5Instances("", ""));
        assertEquals(Status.Code.INVALID_ARGUMENT, missing.getStatus().getCode());
        assertEquals("[service_uri, port_type]", missing.getTrailers().get(StatusAttributeKey.ATTRIBUTE_NAME));
        assertEquals("client", missing.getTrailers().get(StatusAttributeKey.ERROR_SOURCE));

        // "nosuch" lacks the "services/" prefix, so it is rejected as malformed rather than
        // treated as an unknown service.
        StatusRuntimeException malformed = assertThrows(StatusRuntimeException.class, () -> v5Instances("nosuch", ""));
        assertEquals(Status.Code.INVALID_ARGUMENT, malformed.getStatus().getCode());
        assertEquals("Invalid uri format for attribute service_uri of resource id nosuch", malformed.getStatus().getDescription());
    }
}
