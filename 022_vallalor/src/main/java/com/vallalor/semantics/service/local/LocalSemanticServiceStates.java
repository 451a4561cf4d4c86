/*
 * Lifecycle states of the service process, each with a fixed order and a running flag. getLater
 * returns whichever of two states comes later, so assignments through it only move forward.
 */
package com.vallalor.semantics.service.local;

/**
 * Represents the current state of the Semantics Service process.
 * 
 * NotStarted
 * |--> FailedToStart
 * |--> Started
 * |------> ShuttingDown
 * |-----------> ShutDownForcefully
 * |-----------> ShutDownGracefully
 */
public enum LocalSemanticServiceStates {
    NotStarted(0, false),
    FailedToStart(1, false),
    Started(2, true),
    ShuttingDown(3, true),
    ShutDownForcefully(4, false),
    ShutDownGracefully(5, false);

    private final int order;
    public final boolean isRunning;

    LocalSemanticServiceStates(int order, boolean isRunning) {
        this.isRunning = isRunning;
        this.order = order;
    }

    /**
     * Equal or earlier states keep the current one, e.g. Started.getLater(NotStarted) returns
     * Started.
     */
    public LocalSemanticServiceStates getLater(LocalSemanticServiceStates otherState) {
        if (otherState.order > this.order) {
            return otherState;
        } else {
            return this;
        }
    }
}
