package com.vallalor.loom.lang.api.drafts;

import com.vallalor.loom.common.FlowEditSession;

/**
 * Initializes an EncryptionKeyRetriever for a draft, identified by its draftId.
 */
public abstract class EncryptionKeyRetrieverFactory {
    abstract public EncryptionKeyRetriever create(String draftId);

    /**
     * A null session gives a null draftId, which is passed on to create(String) rather than
     * rejected.
     */
    public EncryptionKeyRetriever create(FlowEditSession flowEditSession) {
        String draftId = (flowEditSession == null)? null: flowEditSession.getDraftId();
        return create(draftId);
    }
}
