package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

/**
 * Makes the task that feeds one batch of a query's result to an analyzer.
 */
public class AnalyzerTaskCreator {
    private final Analyzer analyzer;

    public AnalyzerTaskCreator(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    public Analyzer getAnalyzer() {
        return analyzer;
    }

    public AnalysisTask create(AbstractColumnProvider[] batch, AnalyzerPartitionTiming timingInfo) {
        return new AnalysisTask(analyzer, batch, timingInfo);
    }
}
