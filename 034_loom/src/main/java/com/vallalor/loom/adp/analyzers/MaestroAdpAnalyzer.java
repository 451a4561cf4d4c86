package com.vallalor.loom.adp.analyzers;

import com.vallalor.loom.adp.MaestroAdpResult;

public interface MaestroAdpAnalyzer<T extends MaestroAdpResult> {
    /**
     * Synchronous analyzers finish within run. Asynchronous ones need waitForComplete before their
     * results are read.
     */
    void run();

    T getAnalysisResults();

    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * true if the analysis is asynchronous.  Some analysis can be run fully synchronously
     */
    boolean isAsyncAnalyzer();

    /** Blocking call to wait for all tasks to complete **/
    void waitForComplete();
}
