/* Stand-in for the node's TokenMetadata: ring members keyed by InetAddress, with host ids and tokens. */
package org.apache.cassandra.locator;

import java.net.InetAddress;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.common.collect.ImmutableSet;
import org.apache.cassandra.dht.Token;

public final class TokenMetadata
{
    private final Map<InetAddress, UUID> hostIds = new LinkedHashMap<>();
    private final Map<InetAddress, Collection<Token>> tokens = new LinkedHashMap<>();

    public synchronized void updateNormalTokens(InetAddress endpoint, UUID hostId, Collection<Token> endpointTokens)
    {
        hostIds.put(endpoint, hostId);
        // Tokens are stored per endpoint with no check against other endpoints, so two endpoints
        // can hold the same token here; in Cassandra's TokenMetadata each token has only one
        // owner.
        tokens.put(endpoint, endpointTokens);
    }

    public synchronized TokenMetadata cloneOnlyTokenMap()
    {
        TokenMetadata copy = new TokenMetadata();
        copy.hostIds.putAll(hostIds);
        copy.tokens.putAll(tokens);
        return copy;
    }

    public synchronized Set<InetAddress> getAllRingMembers()
    {
        return ImmutableSet.copyOf(tokens.keySet());
    }

    public synchronized UUID getHostId(InetAddress endpoint)
    {
        return hostIds.get(endpoint);
    }

    public synchronized Collection<Token> getTokens(InetAddress endpoint)
    {
        return tokens.get(endpoint);
    }
}
