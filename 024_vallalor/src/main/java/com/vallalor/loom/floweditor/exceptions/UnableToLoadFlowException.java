/*
 * Flow editor exception whose getMessage returns exactly the string it was built with; that same
 * string is also passed to the parent as its only message parameter.
 */
package com.vallalor.loom.floweditor.exceptions;

import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

@SuppressWarnings("serial")
public class UnableToLoadFlowException extends FlowEditorException {
    private final String message;

    public UnableToLoadFlowException(@Nonnull ServerStatusInfo serverStatusInfo, String message) {
        super(serverStatusInfo, message);
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
