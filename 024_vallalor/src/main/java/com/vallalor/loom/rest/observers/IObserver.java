package com.vallalor.loom.rest.observers;

/**
 * Interface for Observer.
 *
 */
public interface IObserver {

    /**
     * Action to take once observee triggers update
     */
    void update();
}
