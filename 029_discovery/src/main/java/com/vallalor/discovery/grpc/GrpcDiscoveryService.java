/*
 * Exposes ServiceDiscoveryService through the v3 discovery gRPC API. Each call fetches plain
 * service or instance records, converts them to protobuf messages, sends one response and
 * completes the stream. Any exception goes to onError, so a failure reaches the client as a gRPC
 * error and the call is not left unanswered.
 */
package com.vallalor.discovery.grpc;

import com.vallalor.discovery.service.ServiceDiscoveryService;
import com.vallalor.discovery.v3.DiscoveryServiceGrpc;
import com.vallalor.discovery.v3.DiscoveryServiceOuterClass;
import com.vallalor.grpc.status.StatusServerFactory;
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
public class GrpcDiscoveryService extends DiscoveryServiceGrpc.DiscoveryServiceImplBase {
    private final ServiceDiscoveryService m_discoveryService;
    private final StatusServerFactory m_statusFactory;

    @Autowired
    public GrpcDiscoveryService(ServiceDiscoveryService service) {
        m_discoveryService = service;
        // The fully qualified v3 service name labels the status errors that this factory builds.
        m_statusFactory = new StatusServerFactory( "com.vallalor.discovery.v3.DiscoveryService" );
    }

    @Override
    public void listServices(DiscoveryServiceOuterClass.ListServicesRequest request, StreamObserver<DiscoveryServiceOuterClass.ListServicesResponse> responseObserver) {
        try {
            Collection<ServiceInfo> serviceInfos = m_discoveryService.listServices();
            Collection<DiscoveryServiceOuterClass.Service> grpcServices =
                serviceInfos.stream().map( GrpcDiscoveryService::convertServiceInfo ).collect( Collectors.toList() );
            responseObserver.onNext(
                DiscoveryServiceOuterClass.ListServicesResponse.newBuilder().addAllServices(grpcServices).build()
            );
            responseObserver.onCompleted();
        }
        catch( Exception e ) { responseObserver.onError( m_statusFactory.getProtoException( "listServices", e ) ); }
    }

    @Override
    public void listServiceInstances(DiscoveryServiceOuterClass.ListServiceInstancesRequest request, StreamObserver<DiscoveryServiceOuterClass.ListServiceInstancesResponse> responseObserver) {
        try {
            Collection<ServiceInstanceInfo> instanceInfos =
                    m_discoveryService.listServiceInstances( request.getServiceUri(), request.getPortType() );
            Collection<DiscoveryServiceOuterClass.ServiceInstance> serviceInstances =
                    instanceInfos.stream().map( GrpcDiscoveryService::convertServiceInstanceInfo ).collect( Collectors.toList() );
            responseObserver.onNext(
                DiscoveryServiceOuterClass.ListServiceInstancesResponse.newBuilder().addAllServiceInstances(serviceInstances).build()
            );
            responseObserver.onCompleted();
        }
        catch( Exception e ) {
            responseObserver.onError( m_statusFactory.getProtoException( "listServiceInstances", e ) );
        }
    }

    /**
     * Builds the instance URI from the service name and id, then adds one PortTypePair for each
     * port entry, each with its own PortTypeMappingUri. Example: ports {http=8080, grpc=9090} give
     * two mappings, http on 8080 and grpc on 9090, and an instance with no ports gets none.
     */
    private static DiscoveryServiceOuterClass.ServiceInstance convertServiceInstanceInfo(ServiceInstanceInfo serviceInstanceInfo) {
        String id = serviceInstanceInfo.getId();
        DiscoveryServiceOuterClass.ServiceInstance.Builder builder =
            DiscoveryServiceOuterClass.ServiceInstance.newBuilder()
                .setUri( new ServiceInstanceUri( serviceInstanceInfo.getService(), id ).toString() )
                .setHost( serviceInstanceInfo.getHost() );
        // The mappings follow the iteration order of the ports map.
        for( Map.Entry<String, Integer> port : serviceInstanceInfo.getPorts().entrySet() ) {
            String uri = new PortTypeMappingUri( serviceInstanceInfo, port.getKey() ).toString();
            builder.addPortMapping( DiscoveryServiceOuterClass.PortTypePair.newBuilder().setUri(uri).setType( port.getKey() ).setPort( port.getValue() ) );
        }
        return builder.build();
    }

    /**
     * The service name fills both the name field and, through ServiceUri, the uri field.
     */
    private static DiscoveryServiceOuterClass.Service convertServiceInfo(ServiceInfo serviceInfo) {
        String name = serviceInfo.getName();
        return DiscoveryServiceOuterClass.Service.newBuilder().setUri( new ServiceUri( name ).toString() ).setServiceName( name ).build();
    }
}
