/*
 * Answers the discovery health check by listing services. A successful listing reports SERVING
 * with the number of services; any runtime failure is logged and reported as NOT_SERVING. The
 * reply is always one ordinary response followed by completion, never a gRPC error status.
 */
package com.vallalor.discovery.grpc;

import com.vallalor.discovery.health.v1.DiscoveryServiceHealthCheckGrpc;
import com.vallalor.discovery.health.v1.HealthCheckRequest;
import com.vallalor.discovery.health.v1.HealthCheckResponse;
import com.vallalor.discovery.service.ServiceDiscoveryService;

import io.grpc.stub.StreamObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Health check of the discovery service: SERVING when the backing discovery answers a service
 * listing, NOT_SERVING when that listing fails.
 */
@Component
public class GrpcDiscoveryServiceHealthCheck extends DiscoveryServiceHealthCheckGrpc.DiscoveryServiceHealthCheckImplBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(GrpcDiscoveryServiceHealthCheck.class);

    private final ServiceDiscoveryService m_discoveryService;

    @Autowired
    public GrpcDiscoveryServiceHealthCheck(ServiceDiscoveryService service) {
        m_discoveryService = service;
    }

    @Override
    public void check(HealthCheckRequest request, StreamObserver<HealthCheckResponse> responseObserver) {
        HealthCheckResponse.Builder response = HealthCheckResponse.newBuilder();
        try {
            // setStatus runs before listServices is called, so if the listing throws, the builder
            // already holds SERVING. The catch block must overwrite it, and the count stays at its
            // default.
            response.setStatus(HealthCheckResponse.ServingStatus.SERVING)
                    .setServiceCount(m_discoveryService.listServices().size());
        } catch (RuntimeException e) {
            LOGGER.warn("Discovery health check failed: {}", e.getMessage());
            response.setStatus(HealthCheckResponse.ServingStatus.NOT_SERVING);
        }
        // Sent on both paths, so clients see a failure as a status value and not as a failed call.
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
    }
}
