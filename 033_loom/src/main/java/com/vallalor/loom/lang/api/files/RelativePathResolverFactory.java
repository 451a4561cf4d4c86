package com.vallalor.loom.lang.api.files;

import com.vallalor.loom.common.FlowEditSession;

public abstract class RelativePathResolverFactory {
    /**
     * Create a RelativePathResolver for the draft with the specified draft LUID
     */
    public abstract RelativePathResolver create(String draftLuid);

    /**
     * Create a RelativePathResolver for the draft of the specified editSession
     */
    public RelativePathResolver create(FlowEditSession flowEditSession) {
        // A null session becomes a null draft LUID, so every create(String) implementation has to
        // accept null.
        String draftLuid = flowEditSession == null ? null : flowEditSession.getDraftId();
        return create(draftLuid);
    }
}
