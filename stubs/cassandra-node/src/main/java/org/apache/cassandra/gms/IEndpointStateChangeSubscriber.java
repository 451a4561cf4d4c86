/* Stand-in for the node's gossip subscriber interface, which takes InetAddress endpoints in the fork. */
package org.apache.cassandra.gms;

import java.net.InetAddress;

public interface IEndpointStateChangeSubscriber
{
    void onJoin(InetAddress endpoint, EndpointState epState);

    void beforeChange(InetAddress endpoint, EndpointState currentState, ApplicationState newStateKey, VersionedValue newValue);

    void onChange(InetAddress endpoint, ApplicationState state, VersionedValue value);

    void onAlive(InetAddress endpoint, EndpointState state);

    void onDead(InetAddress endpoint, EndpointState state);

    void onRemove(InetAddress endpoint);

    void onRestart(InetAddress endpoint, EndpointState state);
}
