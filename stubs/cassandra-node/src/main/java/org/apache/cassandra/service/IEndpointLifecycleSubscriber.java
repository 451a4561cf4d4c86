/* Stand-in for the node's ring lifecycle subscriber interface, which takes InetAddress endpoints in the fork. */
package org.apache.cassandra.service;

import java.net.InetAddress;

public interface IEndpointLifecycleSubscriber
{
    void onJoinCluster(InetAddress endpoint);

    void onLeaveCluster(InetAddress endpoint);

    void onUp(InetAddress endpoint);

    void onDown(InetAddress endpoint);

    void onMove(InetAddress endpoint);
}
