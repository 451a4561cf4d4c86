/*
 * Reads the tile-calc context from "tileCalcContext" in a request body and hands it to a new
 * TileCalcAnalyzerCreator each time the engine asks.
 */
package com.vallalor.loom.rest.api.analyzerDescriptor;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.multiRowCalcAnalyzers.TileCalcContext;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.execution.engine.analyzerCreators.TileCalcAnalyzerCreator;

public class TileCalcAnalyzerDescriptor implements AnalyzerDescriptor {
    /**
     * There is no setter, so only deserialization fills this field, and it stays null if the key
     * is absent.
     */
    @JsonProperty("tileCalcContext")
    private TileCalcContext context;

    @Override
    public LoomEngine.AnalyzerCreator getAnalyzerCreator() {
        return new TileCalcAnalyzerCreator(context);
    }
}
