/*
 * Stand-in for the node's ColumnFamilyStore. A table's data is the set of files in its data
 * directory (DATA_DIR/keyspace/table); snapshots copy them, an import copies files in, and a
 * truncation deletes them and the table's in-memory rows, then notifies the tracker's subscribers.
 */
package org.apache.cassandra.db;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.apache.cassandra.cql3.QueryProcessor;
import org.apache.cassandra.notifications.INotification;
import org.apache.cassandra.notifications.INotificationConsumer;
import org.apache.cassandra.notifications.TruncationNotification;
import org.apache.cassandra.service.StorageService;

public final class ColumnFamilyStore
{
    public final String keyspace;
    public final String name;
    private final Tracker tracker = new Tracker();

    ColumnFamilyStore(String keyspace, String name)
    {
        this.keyspace = keyspace;
        this.name = name;
    }

    public Tracker getTracker()
    {
        return tracker;
    }

    public Path getDataDirectory()
    {
        return StorageService.instance.getDataDirectory().resolve(keyspace).resolve(name);
    }

    /** The table's live data files. */
    public List<Path> getDataFiles()
    {
        Path dir = getDataDirectory();
        if (!Files.isDirectory(dir))
            return new ArrayList<>();
        try (Stream<Path> files = Files.list(dir))
        {
            return files.filter(Files::isRegularFile).sorted().collect(java.util.stream.Collectors.toList());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies the live data files into snapshotDir and returns the copies. */
    public List<Path> snapshot(Path snapshotDir)
    {
        // Files are copied here, whereas Cassandra's snapshots hard-link the sstable files.
        try
        {
            Files.createDirectories(snapshotDir);
            List<Path> copies = new ArrayList<>();
            for (Path file : getDataFiles())
                copies.add(Files.copy(file, snapshotDir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING));
            return copies;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** Moves the given files into the data directory, as when new sstables are loaded. */
    public void importNewFiles(List<Path> files)
    {
        try
        {
            Path dir = Files.createDirectories(getDataDirectory());
            for (Path file : files)
                Files.move(file, dir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * noSnapshot is ignored and no snapshot is ever taken. Cassandra's truncateBlocking snapshots
     * the table first when auto_snapshot is on and noSnapshot is false.
     */
    public void truncateBlocking(boolean noSnapshot)
    {
        for (Path file : getDataFiles())
        {
            try
            {
                Files.delete(file);
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        QueryProcessor.truncate(keyspace, name);
        tracker.notify(new TruncationNotification(System.currentTimeMillis()));
    }

    public static final class Tracker
    {
        private final List<INotificationConsumer> subscribers = new CopyOnWriteArrayList<>();

        public void subscribe(INotificationConsumer consumer)
        {
            subscribers.add(consumer);
        }

        public void unsubscribe(INotificationConsumer consumer)
        {
            subscribers.remove(consumer);
        }

        void notify(INotification notification)
        {
            for (INotificationConsumer consumer : subscribers)
                consumer.handleNotification(notification, this);
        }
    }
}
