/*
 * Reports that a flow node cannot write to its output database because that is disabled, and
 * passes only the node id and name to its superclass.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when writing to an output database is disabled.
 *
 */
public class WriteToDatabaseDisabledException extends FlowOrchestrationNodeException {
    public WriteToDatabaseDisabledException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId,
            String nodeName) {
        super(serverStatusInfo, nodeId, nodeName);
    }
}
