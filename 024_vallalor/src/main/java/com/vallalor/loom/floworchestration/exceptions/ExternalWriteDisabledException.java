package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when writing to an external location is disabled.
 *
 */
public class ExternalWriteDisabledException extends FlowOrchestrationNodeException {
    /**
     * Identifies the output node by id and name; no other detail is passed.
     */
    public ExternalWriteDisabledException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId, String nodeName) {
        super(serverStatusInfo, nodeId, nodeName);
    }
}
