/*
 * Contract for discovery providers: a list of endpoints and two boolean behaviour flags.
 */
package com.vallalor.minerva.discovery;

import java.util.Collection;

public interface IDiscoveryProvider
{
    Collection<DiscoveryResult> GetServiceEndpoints();
    boolean ServiceHasDnsName();
    boolean CleanupGrpcChannelsOnRediscovery();
}
