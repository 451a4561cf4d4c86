/*
 * Exposes service discovery over gRPC. Each handler asks ServiceDiscoveryService for domain
 * records, maps them to protobuf messages, sends one response and completes the stream. An
 * exception raised in the try block, including one from conversion, instead ends the call through
 * onError with an error built for that operation name. Instance listing also passes on the service
 * URI, the port type and the calling service name taken from the client-info context of the
 * current call.
 */
package com.vallalor.discovery.grpc;

import com.vallalor.discovery.service.ServiceDiscoveryService;
import com.vallalor.discovery.v5.DiscoveryServiceGrpc;
import com.vallalor.discovery.v5.ListServiceInstancesRequest;
import com.vallalor.discovery.v5.ListServiceInstancesResponse;
import com.vallalor.discovery.v5.ListServicesRequest;
import com.vallalor.discovery.v5.ListServicesResponse;
import com.vallalor.discovery.v5.PortTypePair;
import com.vallalor.discovery.v5.Service;
import com.vallalor.discovery.v5.ServiceInstance;
import com.vallalor.grpc.context.v1.ClientInfoV1Context;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.context.IClientInfo;
import com.vallalor.service.discovery.ServiceInfo;
import com.vallalor.service.discovery.ServiceInstanceInfo;
import com.vallalor.service.discovery.ServiceInstanceUri;
import com.vallalor.service.discovery.ServiceUri;

import io.grpc.stub.StreamObserver;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GrpcDiscoveryV5Service extends DiscoveryServiceGrpc.DiscoveryServiceImplBase {

    private final ServiceDiscoveryService m_discoveryService;
    private final StatusServerFactory m_statusFactory;

    @Autowired
    public GrpcDiscoveryV5Service(ServiceDiscoveryService service) {

        m_discoveryService = service;

        // One status factory, built once with a fixed service name, is shared by both handlers to
        // turn caught exceptions into gRPC errors.
        m_statusFactory = new StatusServerFactory("tableau.discovery.v5.DiscoveryService");
    }

    @Override
    public void listServices(ListServicesRequest request, StreamObserver<ListServicesResponse> responseObserver) {

        try {

            Collection<ServiceInfo> serviceInfos = m_discoveryService.listServices();

            Collection<Service> grpcServices = serviceInfos.stream()
                    .map(GrpcDiscoveryV5Service::convertServiceInfo)
                    .collect(Collectors.toList());

            // The response holds every service in a single message, so a caller sees the whole
            // list at once.
            responseObserver.onNext(
                    ListServicesResponse.newBuilder()
                            .addAllServices(grpcServices)
                            .build()
            );

            responseObserver.onCompleted();

        } catch (Exception e) {

            responseObserver.onError(
                m_statusFactory.getProtoException("listServices", e)
            );
        }
    }

    @Override
    public void listServiceInstances(ListServiceInstancesRequest request, StreamObserver<ListServiceInstancesResponse> responseObserver) {

        try {

            // Unset proto string fields arrive as empty strings, and empty counts as absent
            // downstream. A request with neither field set is therefore rejected as an invalid
            // argument and reported through onError.
            Collection<ServiceInstanceInfo> instanceInfos = m_discoveryService.listServiceInstances(
                    request.getServiceUri(),
                    request.getPortType(),
                    getCallerName()
            );

            Collection<ServiceInstance> serviceInstances = instanceInfos.stream()
                    .map(GrpcDiscoveryV5Service::convertServiceInstanceInfo)
                    .collect(Collectors.toList());

            responseObserver.onNext(
                    ListServiceInstancesResponse.newBuilder()
                            .addAllServiceInstances(serviceInstances)
                            .build()
            );

            responseObserver.onCompleted();

        } catch (Exception e) {

            final String operationName = "listServiceInstances";
            responseObserver.onError(
                    m_statusFactory.getProtoException(operationName, e)
            );
        }
    }

    /**
     * Returns null when the call carries no client info. The discovery service then substitutes
     * its default caller name, which also skips caller-specific host preference keys.
     */
    private String getCallerName() {

        final IClientInfo clientInfo = ClientInfoV1Context.get();
        if (clientInfo != null) {
            return clientInfo.getCallingServiceName();
        } else {
            return null;
        }
    }

    /**
     * Example: service "search", id "a1" and ports {http=8080} give one port mapping with URI
     * "services/search/service_instances/a1/ports/http", type "http" and port 8080.
     */
    private static ServiceInstance convertServiceInstanceInfo(ServiceInstanceInfo serviceInstanceInfo) {

        final String id = serviceInstanceInfo.getId();
        ServiceInstance.Builder builder = ServiceInstance.newBuilder()
                .setUri(new ServiceInstanceUri(serviceInstanceInfo.getService(), id).toString())
                .setHost(serviceInstanceInfo.getHost());

        // Adds one PortTypePair per port entry, in the map's iteration order. An instance with no
        // ports still gets a URI and host but no mappings.
        for (Map.Entry<String, Integer> port : serviceInstanceInfo.getPorts().entrySet()) {
            String uri = new PortTypeMappingUri(serviceInstanceInfo, port.getKey()).toString();
            builder.addPortMapping(
                    PortTypePair.newBuilder()
                            .setUri(uri)
                            .setType(port.getKey())
                            .setPort(port.getValue())
            );
        }
        return builder.build();
    }

    /**
     * The same name fills both the service URI, built by ServiceUri, and the plain service name
     * field.
     */
    private static Service convertServiceInfo(ServiceInfo serviceInfo) {

        String name = serviceInfo.getName();

        return Service.newBuilder()
                .setUri(new ServiceUri(name).toString())
                .setServiceName(name)
                .build();
    }
}
