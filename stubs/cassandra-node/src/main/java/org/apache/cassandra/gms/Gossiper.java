/*
 * Stand-in for the node's Gossiper on a one-node ring: the local node is the only endpoint, it is
 * alive and reports this stand-in's product version.
 */
package org.apache.cassandra.gms;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.datastax.bdp.db.upgrade.ClusterVersionBarrier;
import com.datastax.bdp.db.util.ProductVersion;
import org.apache.cassandra.service.StorageService;

public final class Gossiper
{
    public static final Gossiper instance = new Gossiper();

    private final List<IEndpointStateChangeSubscriber> subscribers = new CopyOnWriteArrayList<>();

    private Gossiper() {}

    /**
     * Subscribers are kept but never called in this stub. Cassandra's Gossiper calls them on join,
     * change, alive, dead and remove events.
     */
    public void register(IEndpointStateChangeSubscriber subscriber)
    {
        subscribers.add(subscriber);
    }

    public void unregister(IEndpointStateChangeSubscriber subscriber)
    {
        subscribers.remove(subscriber);
    }

    public boolean isAlive(InetAddress endpoint)
    {
        return StorageService.instance.getLocalAddress().equals(endpoint);
    }

    public ClusterVersionBarrier.EndpointInfo getEndpointInfo(InetAddress endpoint)
    {
        return new ClusterVersionBarrier.EndpointInfo(isAlive(endpoint) ? ProductVersion.CURRENT : null);
    }

    public Set<InetAddress> getLiveTokenOwners()
    {
        return Collections.singleton(StorageService.instance.getLocalAddress());
    }

    public Set<InetAddress> getUnreachableTokenOwners()
    {
        return Collections.emptySet();
    }
}
