/*
 * Shares one underlying blob store among all callers that pass equal metadata, counting the
 * handles still open and closing the store once that count drops to zero. getOrCreate calls the
 * caller's creator only when no live entry exists, bumps the count and returns a Handle that
 * forwards each store operation to the shared store. Closing a handle releases it once; the last
 * release removes the entry before closing the store, so a later getOrCreate builds a fresh one.
 * The entries map is touched only under the cache's monitor.
 */
package com.datastax.bdp.db.backups.destinations;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Shares one blob store per store metadata among its users. Each getOrCreate hands out a handle;
 * the store is closed when the last open handle is closed.
 */
public class ReferenceCountedBlobStoreCache
{
    /**
     * Keyed by metadata equality, so two equal metadata values share one store; a plain HashMap is
     * enough because every access is in a synchronized method.
     */
    private final Map<BackupDestinationMetadata, Entry> entries = new HashMap<>();

    public synchronized BlobStore getOrCreate(BackupDestinationMetadata metadata, Function<BackupDestinationMetadata, BlobStore> creator)
    {
        // The creator runs under the cache lock and only on a miss; if it throws, computeIfAbsent
        // stores nothing and the exception reaches the caller with no count changed.
        Entry entry = entries.computeIfAbsent(metadata, m -> new Entry(creator.apply(m)));
        // Example: two getOrCreate calls for the same metadata leave references at 2; closing one
        // handle drops it to 1 and the store stays open, closing the other reaches 0 and closes
        // it.
        entry.references++;
        return new Handle(metadata, entry.store);
    }

    private synchronized void release(BackupDestinationMetadata metadata, BlobStore store)
    {
        Entry entry = entries.get(metadata);
        // A release whose store is not the one currently cached for that metadata is ignored, so
        // it can never lower another entry's count.
        if (entry == null || entry.store != store)
            return;
        // The entry is removed before close, so the key is already free for a new store even if
        // closing the old one throws.
        if (--entry.references == 0)
        {
            entries.remove(metadata);
            store.close();
        }
    }

    /**
     * Pairs a shared store with the number of handles handed out and not yet closed; the count
     * changes only under the cache lock.
     */
    private static final class Entry
    {
        final BlobStore store;
        int references;

        Entry(BlobStore store)
        {
            this.store = store;
        }
    }

    private final class Handle extends BlobStore
    {
        private final BackupDestinationMetadata metadata;
        private final BlobStore store;
        /**
         * Makes close idempotent: without it a second close of one handle would release again and
         * could close the store under another holder.
         */
        private boolean closed;

        Handle(BackupDestinationMetadata metadata, BlobStore store)
        {
            super(store.getName());
            this.metadata = metadata;
            this.store = store;
        }

        public boolean validBlobName(String blobName)
        {
            return store.validBlobName(blobName);
        }

        public boolean directoryExists(BlobStorePath path)
        {
            return store.directoryExists(path);
        }

        public boolean isRemote()
        {
            return store.isRemote();
        }

        /**
         * Synchronized so two threads closing the same handle release only once; the lock order is
         * handle then cache, and getOrCreate takes only the cache lock.
         */
        public synchronized void close()
        {
            if (!closed)
            {
                closed = true;
                release(metadata, store);
            }
        }

        @Override
        public void writeFile(BlobStorePath path, Path sourceFile) throws IOException
        {
            store.writeFile(path, sourceFile);
        }

        /**
         * The protected do-methods can be called on the wrapped store because the handle sits in
         * the same package as BlobStore.
         */
        protected void doDelete(BlobStorePath path)
        {
            store.doDelete(path);
        }

        protected boolean doBlobExists(BlobStorePath path)
        {
            return store.doBlobExists(path);
        }

        protected BlobMetaData doGetBlobMetadata(BlobStorePath path)
        {
            return store.doGetBlobMetadata(path);
        }

        protected InputStream doReadBlob(BlobStorePath path) throws IOException
        {
            return store.doReadBlob(path);
        }

        protected InputStream doReadBlob(BlobStorePath path, long offset) throws IOException
        {
            return store.doReadBlob(path, offset);
        }

        protected void doWriteBlob(BlobStorePath path, InputStream input, long length)
        {
            store.doWriteBlob(path, input, length);
        }

        protected void doDeleteBlob(BlobStorePath path)
        {
            store.doDeleteBlob(path);
        }

        protected void doDownloadBlob(BlobStorePath path, Path destination) throws IOException
        {
            store.doDownloadBlob(path, destination);
        }

        protected long doDownloadBlob(BlobStorePath path, Path destination, long offset, long length) throws IOException
        {
            return store.doDownloadBlob(path, destination, offset, length);
        }

        protected Stream<BlobMetaData> doListBlobs(BlobStorePath basePath)
        {
            return store.doListBlobs(basePath);
        }

        protected List<BlobStorePath> doListDirectories(BlobStorePath path) throws IOException
        {
            return store.doListDirectories(path);
        }
    }
}
