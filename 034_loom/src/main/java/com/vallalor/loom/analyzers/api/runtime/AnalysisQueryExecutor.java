package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.timingStructure.AnalyzerPartitionTiming;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;

/**
 * Runs the query of a logical model and feeds its result, batch by batch, to the analyzer of the
 * task creator.
 */
public interface AnalysisQueryExecutor {
    AnalysisFuture execute(AnalyzerTaskCreator taskCreator, LogicalModel logicalModel,
                           AnalyzerPartitionTiming timingInfo, FlowEditSession flowEditSession);
}
