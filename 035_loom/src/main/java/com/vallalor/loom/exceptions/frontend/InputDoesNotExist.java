/*
 * Error for an input endpoint that refers to an output endpoint that does not exist; both
 * endpoints are kept.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class InputDoesNotExist extends LangUserException {
    public final InputEndpoint inputEndpoint;
    public final OutputEndpoint nonExistantOutputEndpoint;

    public InputDoesNotExist(@Nonnull ServerStatusInfo serverStatusInfo, InputEndpoint inputEndpoint, OutputEndpoint nonExistantInputEndpoint) {
        // The message arguments are the input's node id, its namespace, then the missing
        // endpoint's node id; both endpoints must be non-null at this point.
        super(serverStatusInfo, inputEndpoint.nodeId, inputEndpoint.namespace, nonExistantInputEndpoint.nodeId);
        this.inputEndpoint = inputEndpoint;
        // The parameter named nonExistantInputEndpoint is stored in the output endpoint field.
        nonExistantOutputEndpoint = nonExistantInputEndpoint;
    }
}
