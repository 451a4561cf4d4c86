package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when an output file connection is using a file path that is not on the server file paths allow list.
 *
 */
public class UnapprovedOutputFilePathException extends FlowOrchestrationNodeException {
    /**
     * Reports the output node by id and name; the rejected path is not passed.
     */
    public UnapprovedOutputFilePathException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId,
            String nodeName) {
        super(serverStatusInfo, nodeId, nodeName);
    }
}
