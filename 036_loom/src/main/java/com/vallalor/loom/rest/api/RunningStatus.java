/*
 * Lists the run states; each fixes three flags: whether it can be cancelled, whether work is under
 * way, and whether it is final.
 */
package com.vallalor.loom.rest.api;

public enum RunningStatus {
    /**
     * Waiting and Initializing can be cancelled but are not yet running; every state is either
     * cancelable or terminal, never both.
     */
    Waiting(true, false, false),
    Initializing(true, false, false),
    Evaluating(true, true, false),
    Running(true, true, false),
    LoadingData(true, true, false),
    Finished(false, false, true),
    Failed(false, false, true),
    FailedToStart(false, false, true),
    Cancelled(false, false, true);

    private final boolean isCancelable;

    private final boolean isRunning;

    private final boolean isTerminal;

    /**
     * Arguments come in the order cancelable, running, terminal, the same order as in each
     * constant above.
     */
    RunningStatus(boolean isCancelable, boolean isRunning, boolean isTerminal) {
        this.isCancelable = isCancelable;
        this.isRunning = isRunning;
        this.isTerminal = isTerminal;
    }

    /**
     * Returns true if a pipeline at this status supports cancellation.
     */
    public boolean isCancelable() {
        return isCancelable;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isTerminal() {
        return isTerminal;
    }
}
