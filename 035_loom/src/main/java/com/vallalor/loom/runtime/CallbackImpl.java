package com.vallalor.loom.runtime;

/**
 *
 * Base class for callback implementations. By default it does nothing
 */
public abstract class CallbackImpl {
    /**
     * Invoked when the callback is passed to the AqlRunner
     */
    public void start() {
    }

    /**
     * Invoked when the corresponding aql query is finished.
     * Note it's the callbacks responsibility to close any open resources it has (as the callback started those)
     */
    public void stop() {
    }
}
