package com.elverel.blobstorage.s3;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/** Stand-in (stubs/sos-types) for the blob storage that backs the object store; blobs by key. */
public interface IBlobStorageService {
    BlobStorageResultInfo put(String key, InputStream inputStream);

    BlobStorageResultInfo put(String key, File inputFile);

    ListenableFuture<BlobStorageResultInfo> putAsync(String key, InputStream inputStream);

    ListenableFuture<BlobStorageResultInfo> putAsync(String key, File inputFile);

    BlobStorageResultInfo get(String key, OutputStream outputStream);

    ListenableFuture<BlobStorageResultInfo> getAsync(String key, OutputStream outputStream);

    BlobStorageResultInfo delete(String key);

    ListenableFuture<BlobStorageResultInfo> deleteAsync(String key);

    BlobStorageResultInfo exists(String key);

    void shutdown();
}
