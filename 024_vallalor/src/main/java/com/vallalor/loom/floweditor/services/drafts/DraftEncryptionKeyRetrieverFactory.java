/*
 * Builds a key retriever for each draft by asking DraftsService for that draft's encryption key at
 * creation time.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.google.common.base.Strings;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetriever;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;

import javax.annotation.Nonnull;

/** Default implementation of EncryptionKeyRetrieverFactory. */
public class DraftEncryptionKeyRetrieverFactory extends EncryptionKeyRetrieverFactory {
    @Nonnull
    private final DraftsService draftsService;

    public DraftEncryptionKeyRetrieverFactory(@Nonnull final DraftsService draftsService) {
        this.draftsService = draftsService;
    }

    @Override
    public EncryptionKeyRetriever create(String draftLuid) {
        String encryptionKey = draftsService.getEncryptionKey(draftLuid);
        // Strings.emptyToNull turns an empty key into null, so the retriever reports a missing key
        // as null rather than as an empty string; a null key passes through unchanged.
        return new DraftEncryptionKeyRetriever(Strings.emptyToNull(encryptionKey));
    }
}
