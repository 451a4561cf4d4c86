package com.vallalor.loom.einsteingpt.copilot.exception;

import org.springframework.http.HttpStatus;

/** The agent is switched off for this site or user. */
public class TableauAgentDisabledException extends CopilotException {
    public TableauAgentDisabledException() {
        super(null, "The agent is not enabled", HttpStatus.FORBIDDEN.value());
    }
}
