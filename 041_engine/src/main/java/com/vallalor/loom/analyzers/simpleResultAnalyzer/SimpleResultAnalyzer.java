package com.vallalor.loom.analyzers.simpleResultAnalyzer;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.RowResult;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the first rowLimit rows of a result, all columns.
 */
public class SimpleResultAnalyzer implements Analyzer {
    public static final String NAME = "simpleResult";
    private final int rowLimit;
    private List<String> columns = new ArrayList<>();
    private final List<List<Object>> rows = new ArrayList<>();
    private long version = 0;

    public SimpleResultAnalyzer(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        if (columns.isEmpty()) {
            for (AbstractColumnProvider column : batch) {
                columns.add(column.getName());
            }
        }
        int size = batch.length > 0 ? batch[0].getSize() : 0;
        for (int row = 0; row < size && rows.size() < rowLimit; row++) {
            List<Object> values = new ArrayList<>(batch.length);
            for (AbstractColumnProvider column : batch) {
                values.add(ColumnProviderHelpers.getValueFromRowIndex(column, row));
            }
            rows.add(values);
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        return new RowResult(version, new ArrayList<>(columns), new ArrayList<>(rows), 0);
    }
}
