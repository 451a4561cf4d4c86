/*
 * Exposes ServiceDiscoveryService through the v4 discovery gRPC API, with the same protobuf
 * conversion as the v3 service plus a local-only instance query. Both instance RPCs share one
 * internal method, which differs only in the discovery call it makes and the operation name it
 * puts on an error. The full instance query also forwards the calling service's name, taken from
 * the client-info context of the current call.
 */
package com.vallalor.discovery.grpc;

import com.vallalor.discovery.service.ServiceDiscoveryService;
import com.vallalor.discovery.v4.DiscoveryServiceGrpc;
import com.vallalor.discovery.v4.ListServiceInstancesRequest;
import com.vallalor.discovery.v4.ListServiceInstancesResponse;
import com.vallalor.discovery.v4.ListServicesRequest;
import com.vallalor.discovery.v4.ListServicesResponse;
import com.vallalor.discovery.v4.PortTypePair;
import com.vallalor.discovery.v4.Service;
import com.vallalor.discovery.v4.ServiceInstance;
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
public class GrpcDiscoveryV4Service extends DiscoveryServiceGrpc.DiscoveryServiceImplBase {
    private final ServiceDiscoveryService m_discoveryService;
    private final StatusServerFactory m_statusFactory;

    @Autowired
    public GrpcDiscoveryV4Service(ServiceDiscoveryService service) {
        m_discoveryService = service;
        // Errors from this class are labelled with the v4 service name, not the v3 one.
        m_statusFactory = new StatusServerFactory( "tableau.discovery.v4.DiscoveryService" );
    }

    @Override
    public void listServices(ListServicesRequest request, StreamObserver<ListServicesResponse> responseObserver) {
        try {
            Collection<ServiceInfo> serviceInfos = m_discoveryService.listServices();
            Collection<Service> grpcServices =
                    serviceInfos.stream().map( GrpcDiscoveryV4Service::convertServiceInfo ).collect( Collectors.toList() );
            responseObserver.onNext(
                    ListServicesResponse.newBuilder().addAllServices(grpcServices).build()
            );
            responseObserver.onCompleted();
        }
        catch( Exception e ) { responseObserver.onError( m_statusFactory.getProtoException( "listServices", e ) ); }
    }

    @Override
    public void listServiceInstances(ListServiceInstancesRequest request, StreamObserver<ListServiceInstancesResponse> responseObserver) {
        // localOnly set to false selects the full instance list and the caller-name lookup.
        listServiceInstancesInternal( request, responseObserver, false );
    }

    @Override
    public void listLocalServiceInstances(ListServiceInstancesRequest request, StreamObserver<ListServiceInstancesResponse> responseObserver) {
        // localOnly set to true selects the local lookup, which takes no caller name.
        listServiceInstancesInternal( request, responseObserver, true );
    }

    private void listServiceInstancesInternal(
            final ListServiceInstancesRequest request,
            final StreamObserver<ListServiceInstancesResponse> responseObserver,
            final boolean localOnly
    ) {
        try {
            // The local call gets only the URI and port type. The full call also gets the caller
            // name, which may be null.
            Collection<ServiceInstanceInfo> instanceInfos = localOnly ?
                m_discoveryService.listLocalServiceInstances( request.getServiceUri(), request.getPortType() ) :
                m_discoveryService.listServiceInstances( request.getServiceUri(), request.getPortType(), getCallerName() );
            Collection<ServiceInstance> serviceInstances =
                    instanceInfos.stream().map( GrpcDiscoveryV4Service::convertServiceInstanceInfo ).collect( Collectors.toList() );
            responseObserver.onNext(
                    ListServiceInstancesResponse.newBuilder().addAllServiceInstances(serviceInstances).build()
            );
            responseObserver.onCompleted();
        }
        catch( Exception e ) {
            // Both RPCs land here, so the reported operation name is set to match the RPC the
            // client actually called.
            String operationName = localOnly ? "listLocalServiceInstances" : "listServiceInstances";
            responseObserver.onError( m_statusFactory.getProtoException( operationName, e ) );
        }
    }

    /**
     * Returns null when ClientInfoV1Context holds nothing for the current call, and otherwise the
     * calling service name that it reports.
     */
    private String getCallerName() {
        IClientInfo clientInfo = ClientInfoV1Context.get();
        if( clientInfo != null ) {
            return clientInfo.getCallingServiceName();
        }
        return null;
    }

    /**
     * Same mapping as v3, into the v4 message types: the instance URI from service and id, the
     * host, and one PortTypePair for each port entry with its PortTypeMappingUri. For example,
     * ports {http=8080} give a single mapping of type http on 8080.
     */
    private static ServiceInstance convertServiceInstanceInfo(ServiceInstanceInfo serviceInstanceInfo) {
        String id = serviceInstanceInfo.getId();
        ServiceInstance.Builder builder =
                ServiceInstance.newBuilder()
                        .setUri( new ServiceInstanceUri( serviceInstanceInfo.getService(), id ).toString() )
                        .setHost( serviceInstanceInfo.getHost() );
        for( Map.Entry<String, Integer> port : serviceInstanceInfo.getPorts().entrySet() ) {
            String uri = new PortTypeMappingUri( serviceInstanceInfo, port.getKey() ).toString();
            builder.addPortMapping( PortTypePair.newBuilder().setUri(uri).setType( port.getKey() ).setPort( port.getValue() ) );
        }
        return builder.build();
    }

    /**
     * The name sets both serviceName and, through ServiceUri, the uri.
     */
    private static Service convertServiceInfo(ServiceInfo serviceInfo) {
        String name = serviceInfo.getName();
        return Service.newBuilder().setUri( new ServiceUri( name ).toString() ).setServiceName( name ).build();
    }
}
