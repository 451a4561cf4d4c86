/*
 * Runs a gRPC health service on a loopback port the system chooses, and points a Spring context at
 * it through property values. It then checks the proxies that ProxyClientFactory builds from
 * annotated interfaces. The server and the context are created once and shared by every test.
 */
package com.vallalor.grpc.clientbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.microservices.status.client.RemoteUnavailableException;

import io.grpc.Server;
import io.grpc.health.v1.HealthCheckRequest;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.health.v1.HealthGrpc;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.protobuf.services.HealthStatusManager;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/** Clients made by the factory of the application context, calling a local gRPC server found through configuration. */
class ProxyClientTest {

  /**
   * The annotation names the remote service and the generated gRPC class whose stub the proxy
   * calls. check keeps the stub method's own signature.
   */
  @GrpcRemotableService(serviceName = "health", grpcServiceClass = HealthGrpc.class)
  public interface IHealthClient {
    HealthCheckResponse check(HealthCheckRequest request);

    /**
     * The test expects statusOf("flows") to send a check request with its argument in the service
     * field, then pass the reply through toStatus, giving "SERVING".
     */
    @GrpcRemotableMethod(requestName = "check", responseConverterFunctionName = "toStatus")
    String statusOf(@GrpcRemotableParam("service") String service);

    /**
     * Example: a reply with status SERVING becomes "SERVING".
     */
    static String toStatus(HealthCheckResponse response) {
      return response.getStatus().name();
    }
  }

  /**
   * None of the properties set below gives a host or port for this service name, so the test
   * expects calls to fail as unavailable.
   */
  @GrpcRemotableService(serviceName = "nowhere", grpcServiceClass = HealthGrpc.class)
  public interface IUnreachableClient {
    HealthCheckResponse check(HealthCheckRequest request);
  }

  private static Server server;
  private static AnnotationConfigApplicationContext context;

  @BeforeAll
  static void start() throws Exception {
    HealthStatusManager health = new HealthStatusManager();
    health.setStatus("flows", HealthCheckResponse.ServingStatus.SERVING);
    server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0)).addService(health.getHealthService()).build().start();

    context = new AnnotationConfigApplicationContext();
    // addFirst puts these values ahead of every other property source, so they win over other
    // settings of the same keys. The port value is the port the server actually bound.
    context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of(
        "vizportal.health.server.enabled", "true",
        "vizportal.health.host", "127.0.0.1",
        "health_0.port", String.valueOf(server.getPort()))));
    context.scan("com.vallalor.grpc.channels", "com.vallalor.grpc.clientbuilder", "com.vallalor.grpc.discovery");
    context.refresh();
  }

  @AfterAll
  static void stop() {
    context.close();
    server.shutdownNow();
  }

  @Test
  void callsTheServiceThroughTheInterface() {
    IHealthClient client = context.getBean(ProxyClientFactory.class).createClient(IHealthClient.class);
    assertEquals(HealthCheckResponse.ServingStatus.SERVING,
        client.check(HealthCheckRequest.newBuilder().setService("flows").build()).getStatus());
    assertEquals("SERVING", client.statusOf("flows"));
  }

  @Test
  void failuresBecomeRemoteStatusExceptions() {
    IHealthClient client = context.getBean(ProxyClientFactory.class).createClient(IHealthClient.class);
    // The health service answers a check for a service it holds no status for with NOT_FOUND,
    // which the proxy is expected to turn into this exception.
    assertThrows(RemoteResourceNotFoundException.class, () -> client.statusOf("unknown"));

    IUnreachableClient unreachable = context.getBean(ProxyClientFactory.class).createClient(IUnreachableClient.class);
    assertThrows(RemoteUnavailableException.class, () -> unreachable.check(HealthCheckRequest.getDefaultInstance()));
  }

  @Test
  void rejectsInterfacesWithoutAnnotation() {
    ProxyClientFactory factory = context.getBean(ProxyClientFactory.class);
    assertThrows(IllegalStateException.class, () -> factory.createClient(Runnable.class));
  }
}
