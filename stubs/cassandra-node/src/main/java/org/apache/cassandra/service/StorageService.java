/*
 * Stand-in for the node's StorageService: one local node (127.0.0.1) owning one token, its host
 * id, its data directory (system property cassandra.storagedir, default data/node) and keyspace
 * creation in the in-memory schema.
 */
package org.apache.cassandra.service;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import org.apache.cassandra.dht.Murmur3Partitioner;
import org.apache.cassandra.locator.TokenMetadata;
import org.apache.cassandra.schema.KeyspaceMetadata;
import org.apache.cassandra.schema.SchemaManager;
import org.apache.cassandra.schema.TableMetadata;

public final class StorageService
{
    public static final StorageService instance = new StorageService();

    private final InetAddress localAddress = InetAddress.getLoopbackAddress();
    /**
     * A new random host id is made each time the JVM starts; the node keeps its host id in its
     * system tables across restarts.
     */
    private final UUID hostId = UUID.randomUUID();
    private final TokenMetadata tokenMetadata = new TokenMetadata();
    /**
     * Subscribers are only stored, and no join, leave, up, down or move event is ever sent to them
     * here; the node's StorageService calls them on ring changes.
     */
    private final List<IEndpointLifecycleSubscriber> subscribers = new CopyOnWriteArrayList<>();

    private StorageService()
    {
        tokenMetadata.updateNormalTokens(localAddress, hostId, Collections.singleton(new Murmur3Partitioner.LongToken(0)));
    }

    public InetAddress getLocalAddress()
    {
        return localAddress;
    }

    public UUID getLocalHostUUID()
    {
        return hostId;
    }

    public TokenMetadata getTokenMetadata()
    {
        return tokenMetadata;
    }

    public Path getDataDirectory()
    {
        return Paths.get(System.getProperty("cassandra.storagedir", "data/node")).toAbsolutePath();
    }

    public void register(IEndpointLifecycleSubscriber subscriber)
    {
        subscribers.add(subscriber);
    }

    public void unregister(IEndpointLifecycleSubscriber subscriber)
    {
        subscribers.remove(subscriber);
    }

    /** Adds the keyspace when it is missing, and the given tables when they are missing from it. */
    public Completable maybeAddOrUpdateKeyspace(KeyspaceMetadata expected, List<TableMetadata> tables, long timestamp)
    {
        return Completable.fromAction(() -> SchemaManager.instance.apply(keyspaces -> {
            KeyspaceMetadata current = keyspaces.getNullable(expected.name);
            if (current == null)
                return keyspaces.withAddedOrUpdated(expected);
            org.apache.cassandra.schema.Tables merged = current.tables;
            for (TableMetadata table : tables)
                if (merged.getNullable(table.name) == null)
                    merged = merged.with(table);
            return keyspaces.withAddedOrUpdated(current.withSwapped(merged));
        }));
    }
}
