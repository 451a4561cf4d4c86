/*
 * Holds one encryption key fixed at construction and returns it from getEncryptionKey; the factory
 * builds one per draft and passes null when DraftsService returns an empty or null key.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetriever;

import javax.annotation.Nonnull;

/** Default implementation of EncryptionKeyRetriever. */
public class DraftEncryptionKeyRetriever implements EncryptionKeyRetriever {
    @Nonnull
    private final String encryptionKey;

    public DraftEncryptionKeyRetriever(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    @Override
    public String getEncryptionKey() {
        return encryptionKey;
    }
}
