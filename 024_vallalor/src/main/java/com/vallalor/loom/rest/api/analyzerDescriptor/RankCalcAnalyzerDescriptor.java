/*
 * Reads the rank-calc context from "rankCalcContext" in a request body and passes it to a new
 * RankCalcAnalyzerCreator on each request.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.RankCalcContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.RankCalcAnalyzerCreator;

public class RankCalcAnalyzerDescriptor implements AnalyzerDescriptor {
    /**
     * This has no accessor, so Jackson is the only writer, and the field is null when the key is
     * absent.
     */
    @JsonProperty("rankCalcContext")
    private RankCalcContext context;

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        return new RankCalcAnalyzerCreator(context);
    }
}
