package com.vallalor.loom.einsteingpt.copilot.status;

/** Outcome of a copilot request. */
public final class CopilotStatus {
    private CopilotStatus() {
    }

    public enum Status {
        SUCCESS,
        ERROR
    }
}
