package com.vallalor.loom.analyzers.api.runtime;

import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.RowResult;

import java.util.List;
import java.util.Map;

/**
 * What an evaluation found when it came to rest: the bins of each binned column (by column name),
 * the results of the other analyzers, how many rows were analyzed, and the first rows.
 */
public class AnalysisEvaluationResults {
    private final Map<String, BinningResult> binningResults;
    private final List<AnalyzerAndResult> analyzerResults;
    private final long rowCount;
    private final RowResult rowResult;

    public AnalysisEvaluationResults(Map<String, BinningResult> binningResults,
                                     List<AnalyzerAndResult> analyzerResults,
                                     long rowCount,
                                     RowResult rowResult) {
        this.binningResults = binningResults;
        this.analyzerResults = analyzerResults;
        this.rowCount = rowCount;
        this.rowResult = rowResult;
    }

    public RowResult getRowResult() {
        return rowResult;
    }

    public Map<String, BinningResult> getBinningResults() {
        return binningResults;
    }

    public List<AnalyzerAndResult> getAnalyzerResults() {
        return analyzerResults;
    }

    public long getRowCount() {
        return rowCount;
    }
}
