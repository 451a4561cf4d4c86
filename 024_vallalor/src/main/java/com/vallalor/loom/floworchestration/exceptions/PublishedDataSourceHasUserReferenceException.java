/*
 * Reports a published data source with a user reference at a flow node. The connectionId goes to
 * FlowOrchestrationNodeException as an extra argument after the node id and name, and is also
 * stored for getConnectionId.
 */
package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * Thrown when a published data source has a user reference.
 */
public class PublishedDataSourceHasUserReferenceException extends FlowOrchestrationNodeException {
    private final String connectionId;

    public PublishedDataSourceHasUserReferenceException(@Nonnull ServerStatusInfo serverStatusInfo, String nodeId,
            String nodeName, String connectionId) {
        super(serverStatusInfo, nodeId, nodeName, connectionId);
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }
}
