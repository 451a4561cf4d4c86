/*
 * Turns a bin strategy into an Analyzer. It looks up the creator registered in AnalyzerRegistry
 * for the strategy's concrete class, then applies it to the strategy and a new AnalysisContext
 * built from the field lookup and the adaptor.
 */
package com.vallalor.loom.execution.engine.domainBuilder;

import com.vallalor.loom.analyzers.api.AnalysisContext;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;
import com.vallalor.loom.execution.engine.AnalyzerRegistry;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.function.BiFunction;

public class BinStrategyBuilder {

	public static final UnknownDomainBinStrategy DEFAULT_STRATEGY = new UnknownDomainBinStrategy();
	
	public static Analyzer createColumnAnalyzer(BinStrategy binStrategy, FieldLookup fieldLookup, VizportalAdaptor vizportalAdaptor) {
		// A null strategy falls back to the single shared UnknownDomainBinStrategy, so every such
		// field gets the same instance.
		if (binStrategy == null) {
			binStrategy = DEFAULT_STRATEGY;
		}
		BiFunction<BinStrategy, AnalysisContext, Analyzer> creator =
		        (BiFunction<BinStrategy, AnalysisContext, Analyzer>) AnalyzerRegistry.lookupCreator(binStrategy.getClass());
		// The check only runs when assertions are enabled.
		assert creator != null;
		return creator.apply(binStrategy, new AnalysisContext(fieldLookup, vizportalAdaptor, null));
	}

}
