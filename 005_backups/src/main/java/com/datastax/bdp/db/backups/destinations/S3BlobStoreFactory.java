/*
 * Creates S3BlobStore instances for one backup destination and shares them through a static
 * reference-counted cache, which is asked by this factory's metadata. A store is built by filling
 * in missing settings, parsing them into S3DestinationSettings, and taking the sync and async
 * clients, request policy and page size from those settings. validate checks the common settings,
 * then the S3 settings, then that no other destination in the repository uses the same bucket.
 */
package com.datastax.bdp.db.backups.destinations;

import com.datastax.bdp.db.backups.BackupStoreRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import software.amazon.awssdk.services.s3.S3AsyncClient;
import software.amazon.awssdk.services.s3.S3Client;

public class S3BlobStoreFactory implements BlobStoreFactory
{
    /**
     * Static, so every factory instance in the process shares one cache of stores.
     */
    private static final ReferenceCountedBlobStoreCache BLOB_STORE_CACHE = new ReferenceCountedBlobStoreCache();

    private final BackupDestinationMetadata metadata;
    private final ExecutorService executorService;
    private final BackupStoreRepository backupStoreRepo;

    private static BlobStore createBlobStore(BackupDestinationMetadata metadata, ExecutorService executorService)
    {
        // Missing settings are filled in before parsing, so S3DestinationSettings.fromMap sees a
        // complete map.
        metadata = metadata.withNewSettings(metadata.createMissingSettingsOnLoadFromDisk());

        S3DestinationSettings settings = S3DestinationSettings.fromMap(metadata.getSettings());

        S3Client client = settings.getS3Client();
        S3AsyncClient s3AsyncClient = settings.getS3AsyncClient();
        S3ServiceRequestPolicy serviceRequestPolicy = settings.serviceRequestPolicy;
        return new S3BlobStore(metadata.getName(), client, s3AsyncClient, settings, executorService, serviceRequestPolicy, settings.maxKeysPerPageInBlobStore);
    }

    public S3BlobStoreFactory(Builder builder)
    {
        metadata = builder.metadata;
        executorService = builder.executorService;
        backupStoreRepo = builder.backupStoreRepo;
    }

    public BlobStore newBlobStore()
    {
        // The cache decides whether to build a store; the lambda ignores its argument and builds
        // from this factory's own metadata and executor.
        return BLOB_STORE_CACHE.getOrCreate(metadata, backupDestinationMetadata -> createBlobStore(this.metadata, executorService));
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

    @Override
    public boolean isForLocalDC()
    {
        return true;
    }

    /**
     * Hashing and equality are delegated to BlobStoreUtils, so factories for the same destination
     * compare equal there.
     */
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
        // Validation works on a copy, so the metadata's own settings map is never handed to the
        // validators.
        Map<String, String> settings = new HashMap<>(metadata.getSettings());
        settings = BlobStoreUtils.validateCommonSettings(settings);
        settings = S3DestinationSettings.validate(settings);

        // Checks the validated settings against the metadata and throws if they are not
        // acceptable.
        BlobStoreUtils.validateMayThrow(metadata, settings);

        // Ensure bucket used is unique
        BlobStoreUtils.checkUniqueLocation(metadata, S3DestinationSettings.BUCKET::getValue, backupStoreRepo);
    }
}
