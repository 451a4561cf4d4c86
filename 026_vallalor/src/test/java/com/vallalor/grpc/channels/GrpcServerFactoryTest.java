/*
 * Checks that a server built by GrpcServerFactory starts and answers the standard health check
 * with SERVING. The configuration enables every service with two threads on port 0. The check is
 * made over a plaintext channel.
 */
package com.vallalor.grpc.channels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Server;
import io.grpc.health.v1.HealthCheckRequest;
import io.grpc.health.v1.HealthCheckResponse;
import io.grpc.health.v1.HealthGrpc;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Servers built by the factory from a service's configuration. */
class GrpcServerFactoryTest {

  @Test
  void serviceWithAThreadCountServesCalls() throws Exception {
    IServerConfiguration configuration = new IServerConfiguration() {
      @Override
      public boolean isServiceEnabled(String serviceName) {
        return true;
      }

      @Override
      public int getThreadCount(String serviceName) {
        return 2;
      }

      @Override
      public int getPort(String serviceName) {
        // Port 0 lets the system pick a free port; the test reads it back from server.getPort().
        return 0;
      }
    };
    Server server = new GrpcServerFactory(configuration, List.of()).buildGrpcServer("search").start();
    ManagedChannel channel = ManagedChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
    try {
      assertEquals(HealthCheckResponse.ServingStatus.SERVING,
          HealthGrpc.newBlockingStub(channel).check(HealthCheckRequest.getDefaultInstance()).getStatus());
    } finally {
      // Shut down in finally so the port and threads are released even when the assertion fails.
      channel.shutdownNow();
      server.shutdownNow();
    }
  }
}
