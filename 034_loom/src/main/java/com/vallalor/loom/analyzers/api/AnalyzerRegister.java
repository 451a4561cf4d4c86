package com.vallalor.loom.analyzers.api;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * A group of analyzer creators, each keyed by the class of the settings (strategy or context) it
 * builds an analyzer from.
 */
public interface AnalyzerRegister {
    Map<Class, BiFunction<?, AnalysisContext, Analyzer>> getStrategyMap();
}
