/*
 * Looks up the endpoints of a service's named port through the client-side load balancer hook and
 * turns each returned URI into a hostname and port result. Unlike the fixed host-port provider, it
 * reports no DNS name for the service and asks for gRPC channels to be cleaned up on rediscovery.
 */
package com.vallalor.minerva.discovery;

import com.vallalor.discovery.GrpcClientSideLoadBalancerHook;

import java.net.URI;
import java.util.Collection;
import java.util.stream.Collectors;

public class DnsServiceDiscoveryProvider implements IDiscoveryProvider
{
    private String serviceName;
    private String portName;

    public DnsServiceDiscoveryProvider(String serviceName, String portName)
    {
        this.serviceName = serviceName;
        this.portName = portName;
    }

    @Override
    public Collection<DiscoveryResult> GetServiceEndpoints()
    {
        Collection<URI> uris = GrpcClientSideLoadBalancerHook.urisForServiceWithNamedPort(serviceName, portName);
        // Each call asks the hook again, so results can change between calls; URI.getPort gives -1
        // for a URI without a port.
        return uris.stream().map(uri -> new DiscoveryResult(uri.getHost(), uri.getPort())).collect(Collectors.toList());
    }

    @Override
    public boolean ServiceHasDnsName()
    {
        return false;
    }

    @Override
    public boolean CleanupGrpcChannelsOnRediscovery()
    {
        return true;
    }
}
