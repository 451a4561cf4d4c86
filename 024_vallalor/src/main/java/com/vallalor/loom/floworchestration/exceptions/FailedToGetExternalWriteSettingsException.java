package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when the Orchestrator cannot get the settings for writing to external locations.
 *
 */
public class FailedToGetExternalWriteSettingsException extends FlowOrchestrationNodeException {
    /**
     * Only the node id and name are passed, and no cause is kept, so the underlying failure is not
     * carried.
     */
    public FailedToGetExternalWriteSettingsException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId,
            String nodeName) {
        super(serverStatusInfo, nodeId, nodeName);
    }
}
