package com.elverel.blobstorage.s3;

/** Stand-in (stubs/sos-types) for the outcome of one blob storage call. */
public class BlobStorageResultInfo {
}
