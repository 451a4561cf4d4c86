package com.vallalor.loom.analyzers.binv2;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.baseBinners.BinAnalyzer;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;

/**
 * A bin analyzer asked for on its own (not among an endpoint's column binners): its result is
 * reported like any other analyzer's, under the binned field's name.
 */
public class BinV2Analyzer implements Analyzer {
    private final BinAnalyzer binAnalyzer;

    public BinV2Analyzer(BinAnalyzer binAnalyzer) {
        this.binAnalyzer = binAnalyzer;
    }

    @Override
    public String getName() {
        return binAnalyzer.getName();
    }

    @Override
    public void analyze(AbstractColumnProvider[] batch) throws AnalyzerException {
        binAnalyzer.analyze(batch);
    }

    @Override
    public AnalysisResult getResult() {
        return binAnalyzer.getResult();
    }
}
