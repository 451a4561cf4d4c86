/* Stand-in for the node's fork-only NotificationManager: tells listeners of partitions written to their keyspace. */
package org.apache.cassandra.db;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import org.apache.cassandra.schema.TableMetadata;

public final class NotificationManager
{
    private static final List<PartitionUpdateListener> listeners = new CopyOnWriteArrayList<>();

    private NotificationManager() {}

    public static void registerListener(PartitionUpdateListener listener)
    {
        listeners.add(listener);
    }

    public static void notifyPartitionUpdated(TableMetadata table, DecoratedKey key)
    {
        for (PartitionUpdateListener listener : listeners)
            if (listener.monitoredKeyspace().equals(table.keyspace))
                listener.onPartitionUpdated(table, key).blockingAwait();
    }

    public interface PartitionUpdateListener
    {
        Completable onPartitionUpdated(TableMetadata table, DecoratedKey key);

        String monitoredKeyspace();
    }
}
