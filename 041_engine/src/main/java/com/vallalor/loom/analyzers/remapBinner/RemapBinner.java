/*
 * The constructor inverts the strategy's groups into a value-to-group lookup, and analyze counts
 * raw values per row across batches. getResult folds the counts into bins each time it is called,
 * so results can be read at any point without changing the counts.
 */
package com.vallalor.loom.analyzers.remapBinner;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the rows of each value and bins them as a remap will group them: one bin per group that
 * rows hold (listing its member values), then one per ungrouped value, most rows first, at most
 * maxBins bins.
 */
public class RemapBinner implements Analyzer {
    private final FieldLookup fieldLookup;
    private final RemapBinStrategy strategy;
    /**
     * Maps each member value to its group name; a value listed under two groups stays with
     * whichever group is visited last.
     */
    private final Map<Object, String> groupOf = new HashMap<>();
    /**
     * Rows per distinct raw value, in first-seen order; the stable sort below keeps that order
     * among ties.
     */
    private final Map<Object, Long> counts = new LinkedHashMap<>();
    private long version = 0;

    public RemapBinner(FieldLookup fieldLookup, RemapBinStrategy strategy) {
        this.fieldLookup = fieldLookup;
        this.strategy = strategy;
        strategy.getGroups().forEach((group, members) -> members.forEach(member -> groupOf.put(member, group)));
    }

    @Override
    public String getName() {
        return fieldLookup.getFieldName();
    }

    @Override
    public boolean isBinningAnalyzer() {
        return true;
    }

    @Override
    public synchronized void analyze(AbstractColumnProvider[] batch) {
        AbstractColumnProvider column = fieldLookup.findColumn(batch);
        if (column != null) {
            for (int row = 0; row < column.getSize(); row++) {
                counts.merge(ColumnProviderHelpers.getValueFromRowIndex(column, row), 1L, Long::sum);
            }
        }
        version++;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        Map<String, List<Bin>> members = new LinkedHashMap<>();
        List<Bin> bins = new ArrayList<>();
        long total = 0;
        for (Map.Entry<Object, Long> entry : counts.entrySet()) {
            // total counts every row, including rows whose bin is later cut off by maxBins.
            total += entry.getValue();
            String group = groupOf.get(entry.getKey());
            Bin single = Bin.ofValue(entry.getKey(), entry.getValue(), null);
            if (group != null) {
                members.computeIfAbsent(group, g -> new ArrayList<>()).add(single);
            } else {
                bins.add(single);
            }
        }
        // Group bins are appended after the ungrouped ones, each carrying the summed row count and
        // the number of member values.
        members.forEach((group, values) -> bins.add(new Bin(group, group,
                values.stream().mapToLong(Bin::getCount).sum(), values.size(), values, null, null)));
        // Example: groups Fruit=[apple, pear] with counts apple 3, pear 2 and kiwi 4 give bins
        // Fruit 5 and kiwi 4. The total is 9, and the distinct count is 3, counting raw values.
        bins.sort((a, b) -> Long.compare(b.getCount(), a.getCount()));
        return new BinningResult(version, new ArrayList<>(bins.subList(0, Math.min(bins.size(), strategy.getMaxBins()))),
                total, counts.size(), null);
    }
}
