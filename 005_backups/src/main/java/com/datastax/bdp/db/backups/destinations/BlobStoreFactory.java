/*
 * Abstracts how a backup store is built: a factory hands out blob store instances, reports the
 * store's kind and checks its settings. The nested Builder gathers the metadata, executor,
 * repository and snitch. build reads the factory class from the store class's FactoryClass
 * annotation and calls that class's Builder constructor by reflection, passing itself.
 */
package com.datastax.bdp.db.backups.destinations;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;

import com.datastax.bdp.db.backups.BackupStoreRepository;
import org.apache.cassandra.exceptions.ConfigurationException;
import org.apache.cassandra.locator.IEndpointSnitch;

/**
 * Builds the blob stores of one backup store. The factory of a {@link BlobStore} class is named
 * by its {@link FactoryClass} annotation.
 */
public interface BlobStoreFactory
{
    BlobStore newBlobStore();

    BackupDestinationMetadata getMetadata();

    boolean isRemote();

    boolean isComposite();

    boolean isForLocalDC();

    /** Checks the settings and that the store can be reached; throws ConfigurationException otherwise. */
    void validate();

    /**
     * Each with method returns a modified copy, so one partly filled builder can serve as a
     * template for many stores. The fields are package-visible so that factories can read them in
     * their constructors.
     */
    final class Builder
    {
        BackupDestinationMetadata metadata;
        ExecutorService executorService;
        BackupStoreRepository backupStoreRepo;
        IEndpointSnitch snitch;

        public Builder() {}

        /**
         * Copies the four references. The objects they point to are shared between the copies.
         */
        private Builder(Builder other)
        {
            metadata = other.metadata;
            executorService = other.executorService;
            backupStoreRepo = other.backupStoreRepo;
            snitch = other.snitch;
        }

        public Builder withExecutorService(ExecutorService executorService)
        {
            Builder b = new Builder(this);
            b.executorService = executorService;
            return b;
        }

        public Builder withBackupStoreRepo(BackupStoreRepository backupStoreRepo)
        {
            Builder b = new Builder(this);
            b.backupStoreRepo = backupStoreRepo;
            return b;
        }

        public Builder withSnitch(IEndpointSnitch snitch)
        {
            Builder b = new Builder(this);
            b.snitch = snitch;
            return b;
        }

        /** A copy with the metadata set, so the service's shared builder is never changed. */
        public Builder withMetadata(BackupDestinationMetadata metadata)
        {
            Builder b = new Builder(this);
            b.metadata = metadata;
            return b;
        }

        public BlobStoreFactory build()
        {
            // metadata must be set before build is called, because it is dereferenced here to find
            // the store class.
            FactoryClass factoryClass = metadata.getBlobStoreClass().getAnnotation(FactoryClass.class);
            if (factoryClass == null)
                throw new ConfigurationException(String.format("Store class %s names no factory", metadata.getBlobStoreClassName()));
            try
            {
                // getConstructor finds only public constructors, so the factory class needs a
                // public constructor taking Builder. Without one, the ReflectiveOperationException
                // branch reports the failure.
                return factoryClass.value().getConstructor(Builder.class).newInstance(this);
            }
            catch (InvocationTargetException e)
            {
                // A RuntimeException from the factory's constructor, such as a
                // ConfigurationException, is rethrown unchanged, so callers see the original error
                // instead of the reflection wrapper.
                if (e.getCause() instanceof RuntimeException)
                    throw (RuntimeException) e.getCause();
                throw new ConfigurationException("Unable to create the store factory: " + e.getCause(), e.getCause());
            }
            catch (ReflectiveOperationException e)
            {
                // Covers a missing public constructor and a factory class that can't be
                // instantiated or accessed.
                throw new ConfigurationException("Unable to create the store factory: " + e, e);
            }
        }
    }
}
