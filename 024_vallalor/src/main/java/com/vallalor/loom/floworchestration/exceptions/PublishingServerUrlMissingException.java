package com.vallalor.loom.floworchestration.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

/**
 * When there is no server URL associated with an output step's publish connection.
 *
 */
public class PublishingServerUrlMissingException extends FlowOrchestrationException {

    private final String outputStepId;

    /**
     * The output step id is the only message parameter and stays readable through getOutputStepId.
     */
    public PublishingServerUrlMissingException(@Nonnull ServerStatusInfo serverStatusInfo, String outputStepId) {
        super(serverStatusInfo, outputStepId);
        this.outputStepId = outputStepId;
    }

    public String getOutputStepId() {
        return outputStepId;
    }
}
