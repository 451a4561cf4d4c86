package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

import java.util.concurrent.Callable;

/**
 * Runs one analyzer over one batch of columns. Tasks of the same analyzer may run on several
 * threads, so the batch is analyzed while holding the analyzer's lock. The columns' references are
 * released when the task ends.
 */
public class AnalysisTask implements Callable<Analyzer> {
    private final Analyzer analyzer;
    private final AbstractColumnProvider[] batch;
    private final AnalyzerPartitionTiming timingInfo;

    public AnalysisTask(Analyzer analyzer, AbstractColumnProvider[] batch, AnalyzerPartitionTiming timingInfo) {
        this.analyzer = analyzer;
        this.batch = batch;
        this.timingInfo = timingInfo;
        for (AbstractColumnProvider column : batch) {
            if (column != null) {
                column.addRef();
            }
        }
    }

    @Override
    public Analyzer call() throws Exception {
        try {
            long started = System.currentTimeMillis();
            synchronized (analyzer) {
                for (AbstractColumnProvider column : batch) {
                    if (column != null) {
                        column.start();
                    }
                }
                analyzer.analyze(batch);
            }
            if (timingInfo != null) {
                timingInfo.addAnalysisResultsTime(System.currentTimeMillis() - started);
            }
            return analyzer;
        } finally {
            for (AbstractColumnProvider column : batch) {
                if (column != null) {
                    column.decRef();
                }
            }
        }
    }
}
