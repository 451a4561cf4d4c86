/*
 * Builds Google Cloud Storage blob stores for one destination and validates that destination's
 * settings. Stores are obtained through a single static cache keyed by the metadata. The GCS
 * settings are parsed from the metadata inside the creation function handed to that cache.
 */
package com.datastax.bdp.db.backups.destinations;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.datastax.bdp.db.backups.BackupStoreRepository;

/**
 * Creates GoogleCloudBlobStore instances for one backup destination, shared through a
 * reference-counted cache as for S3.
 */
public class GoogleCloudBlobStoreFactory implements BlobStoreFactory
{
    /**
     * Static, so every instance of this factory goes through the same cache.
     */
    private static final ReferenceCountedBlobStoreCache BLOB_STORE_CACHE = new ReferenceCountedBlobStoreCache();

    private final BackupDestinationMetadata metadata;
    private final ExecutorService executorService;
    private final BackupStoreRepository backupStoreRepo;

    public GoogleCloudBlobStoreFactory(Builder builder)
    {
        metadata = builder.metadata;
        executorService = builder.executorService;
        backupStoreRepo = builder.backupStoreRepo;
    }

    public BlobStore newBlobStore()
    {
        // The store is built from the metadata m that the cache passes in: its name, its parsed
        // GCS settings and this builder's executor.
        return BLOB_STORE_CACHE.getOrCreate(metadata, m -> new GoogleCloudBlobStore(m.getName(),
                                                                                   GoogleCloudDestinationSettings.fromMap(m.getSettings()),
                                                                                   executorService));
    }

    public BackupDestinationMetadata getMetadata()
    {
        return metadata;
    }

    public boolean isRemote()
    {
        return true;
    }

    public boolean isComposite()
    {
        return false;
    }

    public boolean isForLocalDC()
    {
        return true;
    }

    public int hashCode()
    {
        return BlobStoreUtils.factoryHashCode(this);
    }

    public boolean equals(Object o)
    {
        return BlobStoreUtils.factoryIsEqual(this, o);
    }

    public void validate()
    {
        // Each step returns the keys it didn't recognise: common settings first, then GCS keys.
        // Any key left over fails in validateMayThrow, and the bucket must not be used by another
        // store of this class.
        Map<String, String> settings = new HashMap<>(metadata.getSettings());
        settings = BlobStoreUtils.validateCommonSettings(settings);
        settings = GoogleCloudDestinationSettings.validate(settings);
        BlobStoreUtils.validateMayThrow(metadata, settings);
        BlobStoreUtils.checkUniqueLocation(metadata, GoogleCloudDestinationSettings.BUCKET::getValue, backupStoreRepo);
    }
}
