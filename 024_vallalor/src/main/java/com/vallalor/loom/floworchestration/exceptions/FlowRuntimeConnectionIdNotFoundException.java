package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * When the runtime connection id for an original connection id cannot be found.
 *
 */
public class FlowRuntimeConnectionIdNotFoundException extends FlowOrchestrationException {

    private final String originalConnectionId;

    /**
     * The original id, not a runtime id, is the message parameter, since the runtime id is what
     * could not be found.
     */
    public FlowRuntimeConnectionIdNotFoundException(@Nonnull ServerStatusInfo serverStatusInfo,
            String originalConnectionId) {
        super(serverStatusInfo, originalConnectionId);
        this.originalConnectionId = originalConnectionId;
    }
}
