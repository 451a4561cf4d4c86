package com.vallalor.minerva.discovery;

import com.vallalor.discovery.v5.DiscoveryServiceGrpc;
import com.vallalor.discovery.v5.ListServiceInstancesRequest;
import com.vallalor.discovery.v5.ListServiceInstancesResponse;

import io.grpc.Deadline;
import io.grpc.ManagedChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the instances of m_serviceUri through the discovery service on the given channel. The
 * request asks for m_portType, and each instance's first port mapping is reported.
 */
public class ColumboDiscoveryProvider implements IDiscoveryProvider
{
    /**
     * Applies to each GetServiceEndpoints call separately, because a new deadline is created on
     * every call.
     */
    private static final int COLUMBO_TIMEOUT_SECONDS = 30;

    private ManagedChannel m_columboManagedChannel;
    private String m_serviceUri;
    private String m_portType;
    public ColumboDiscoveryProvider(ManagedChannel columboManagedChannel, String serviceUri, String portType)
    {
        m_columboManagedChannel = columboManagedChannel;
        m_serviceUri = serviceUri;
        m_portType = portType;
    }

    @Override
    public Collection<DiscoveryResult> GetServiceEndpoints()
    {
        // Create a gRPC deadline to wait for completion or cancellation of long running remote RPC calls.
        // If none is set, gRPC will wait indefinitely, including waiting on any network timeouts that might occur.
        Deadline deadline = Deadline.after(COLUMBO_TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // Create the gRPC stub for the discovery service.
        DiscoveryServiceGrpc.DiscoveryServiceBlockingStub blockingStub = DiscoveryServiceGrpc.newBlockingStub(m_columboManagedChannel);
        ListServiceInstancesRequest.Builder builder = ListServiceInstancesRequest.newBuilder();
        builder.setServiceUri(m_serviceUri);
        builder.setPortType(m_portType);
        ListServiceInstancesRequest listInstancesRequest = builder.build();

        // Call ListServiceInstances using the deadline. If the call does not complete
        // before that time, an unchecked exception will be thrown.
        ListServiceInstancesResponse listResponse = blockingStub.withDeadline(deadline).listServiceInstances(listInstancesRequest);

        // Convert the results of ListServiceInstances into discovery results.
        ArrayList<DiscoveryResult> result = new ArrayList<DiscoveryResult>(listResponse.getServiceInstancesCount());

        listResponse.getServiceInstancesList().forEach(serviceInstance -> {
            // Only the first port mapping is used. An instance with no port mappings makes
            // getPortMapping(0) throw IndexOutOfBoundsException.
            result.add(new DiscoveryResult(serviceInstance.getHost(), serviceInstance.getPortMapping(0).getPort()));
        });

        return result;
    }

    @Override
    public boolean ServiceHasDnsName()
    {
        return false;
    }

    /**
     * False here, so rediscovery through this provider does not ask for gRPC channel cleanup.
     */
    @Override
    public boolean CleanupGrpcChannelsOnRediscovery()
    {
        return false;
    }
}
