package com.vallalor.loom.lang.api.drafts;

/**
 * Retrieves an encryption key for reading or creating encrypted draft files.
 */
public interface EncryptionKeyRetriever {
    /**
     * Called by code that reads or writes encrypted draft files to get the key.
     */
    String getEncryptionKey();
}
