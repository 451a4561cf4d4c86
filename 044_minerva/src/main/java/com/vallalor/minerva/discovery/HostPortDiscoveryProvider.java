/*
 * Serves one fixed endpoint, built once in the constructor, on every discovery call; it reports
 * that the service has a DNS name and never asks for channel cleanup.
 */
package com.vallalor.minerva.discovery;

import java.util.ArrayList;
import java.util.Collection;

public class HostPortDiscoveryProvider implements IDiscoveryProvider
{
    Collection<DiscoveryResult> endpoint;

    public HostPortDiscoveryProvider(String hostname, int port)
    {
        endpoint = new ArrayList<DiscoveryResult>();
        endpoint.add(new DiscoveryResult(hostname, port));
    }

    @Override
    public Collection<DiscoveryResult> GetServiceEndpoints()
    {
        // Returns the same list object each call, so a change made by one caller shows up in later
        // results.
        return endpoint;
    }

    @Override
    public boolean ServiceHasDnsName()
    {
        return true;
    }

    @Override
    public boolean CleanupGrpcChannelsOnRediscovery()
    {
        return false;
    }
}
