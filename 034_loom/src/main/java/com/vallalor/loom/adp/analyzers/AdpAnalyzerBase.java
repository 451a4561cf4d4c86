/*
 * Adapts an AugmentedDataPrep engine, built once per analyzer from a task descriptor, the analysis
 * data and the timeout, to the analyzer interface. Subclasses only decide whether the engine runs
 * asynchronously.
 */
package com.vallalor.loom.adp.analyzers;

import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.augmenteddataprep.api.AugmentedDataPrep;
import com.vallalor.loom.augmenteddataprep.api.inputs.analysisTaskDescriptors.AnalysisTaskDescriptor;
import com.vallalor.loom.augmenteddataprep.api.inputs.types.ADPAnalysisData;
import com.vallalor.loom.augmenteddataprep.runtime.AugmentedDataPrepImpl;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;

public abstract class AdpAnalyzerBase<P extends AnalysisTaskDescriptor,T extends MaestroAdpResult> implements MaestroAdpAnalyzer<T> {

    /**
     * Passed unchanged to every engine as its timeout.
     */
    private static Long DEFAULT_ADP_TIMEOUT = 10000L;

    protected AugmentedDataPrep adp = null;

    private final ADPAnalysisData adpAnalysisData;

    public AdpAnalyzerBase(P analysisTaskDescriptor, ADPAnalysisData adpAnalysisData, AsyncRunner asyncRunner) {
        this.adpAnalysisData = adpAnalysisData;
        // Without an asyncRunner no submit function is passed on.
        this.adp = new AugmentedDataPrepImpl(asyncRunner != null ? asyncRunner::submit : null, analysisTaskDescriptor, adpAnalysisData, DEFAULT_ADP_TIMEOUT);
    }

    /**
     * A synchronous analyzer blocks here, and an asynchronous one blocks only in waitForComplete.
     * So run followed by waitForComplete waits exactly once for either kind.
     */
    public void run() {
        adp.Run();
        if (!isAsyncAnalyzer()) {
            adp.waitForAllTasksComplete();
        }
    }

    /**
     * Builds a new result object from the engine's current results on every call.
     */
    public T getAnalysisResults() {
        return (T) MaestroAdpResult.createFromAdpResult(adp.getResults());
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return adp.cancel(mayInterruptIfRunning);
    }

    /** Blocking call to wait for all tasks to complete **/
    public void waitForComplete() {
        if (isAsyncAnalyzer()) {
            adp.waitForAllTasksComplete();
        }
    }
}
