/*
 * Takes the lookup-calc context from the "lookupCalcContext" key of a request body and passes it
 * to a new LookupCalcAnalyzerCreator.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.LookupCalcContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.LookupCalcAnalyzerCreator;

public class LookupCalcAnalyzerDescriptor implements AnalyzerDescriptor {
    /**
     * There is no setter, so only Jackson can fill this private field, and it stays null if the
     * key is absent.
     */
    @JsonProperty("lookupCalcContext")
    private LookupCalcContext context;

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        return new LookupCalcAnalyzerCreator(context);
    }
}
