package com.vallalor.loom.augmenteddataprep.api;

import com.vallalor.loom.augmenteddataprep.api.outputs.ADPResult;

/** One augmented-data-prep run: start it, wait for it, read or cancel it. */
public interface AugmentedDataPrep {
    void Run();

    void waitForAllTasksComplete();

    ADPResult getResults();

    boolean cancel(boolean mayInterruptIfRunning);
}
