/*
 * Declares the lifecycle for a task that groups analyzers: run them, optionally cancel, wait for
 * completion, then read or merge their typed results.
 */
package com.vallalor.loom.adp.analysisTasks;

import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.adp.analyzers.MaestroAdpAnalyzer;

import java.util.List;

public interface MaestroAdpAnalysisTask<T extends MaestroAdpResult> {
    List<MaestroAdpAnalyzer<T>> getAnalyzers();

    void run();

    T getAnalysisResults();

    boolean cancel(boolean mayInterruptIfRunning);

    void waitForComplete();

    T mergeResults(List<T> results);
}
