/*
 * Chooses the multi-row calc creator from whichever context the request body supplied. Only the
 * fixed-LOD context exists, so a body either fills "fixedLODCalcContext" and gets a
 * FixedLODCalcAnalyzerCreator, or the call fails.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.FixedLODCalcContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.FixedLODCalcAnalyzerCreator;

import javax.annotation.Nullable;

public class MultiRowCalcAnalyzerDescriptor implements AnalyzerDescriptor {

    /**
     * This is nullable because further optional contexts would sit alongside it, and an absent key
     * leaves it null.
     */
    @JsonProperty("fixedLODCalcContext")
    @Nullable
    private FixedLODCalcContext fixedLODCalcContext;

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        if (fixedLODCalcContext != null) {
            return new FixedLODCalcAnalyzerCreator(fixedLODCalcContext);
        }
        // Reached when the key was missing or explicitly null in the JSON.
        throw new IllegalStateException("No multi-row calc context is set on this analyzer descriptor");
    }
}
