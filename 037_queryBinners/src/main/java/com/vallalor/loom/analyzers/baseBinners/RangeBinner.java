/*
 * Counts the rows of every distinct numeric value across batches in a sorted map. On request it
 * cuts the span from the smallest to the largest value into bins of equal width and sums each
 * bin's counts with one range lookup. Whole-number columns get whole-number widths and boundaries.
 */
package com.vallalor.loom.analyzers.baseBinners;

import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinStat;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.ColumnProviderHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bins a numeric column (or one stored as numbers, such as dates) into at most maxBins ranges of
 * equal width from its smallest to its largest value; each range [start, end) but the last, which
 * includes its end. Null rows get a bin of their own, last.
 */
public class RangeBinner implements Analyzer {
    private final FieldLookup fieldLookup;
    private final int maxBins;
    private final TreeMap<Double, Long> counts = new TreeMap<>();
    private long nulls = 0;
    /**
     * Stays true until a Double row arrives; it picks the width formula and whether boundaries
     * come out as longs.
     */
    private boolean integral = true;
    private long version = 0;

    public RangeBinner(FieldLookup fieldLookup, int maxBins) {
        this.fieldLookup = fieldLookup;
        // At least one bin, so the width division in getResult never divides by zero.
        this.maxBins = Math.max(1, maxBins);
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
                Object value = ColumnProviderHelpers.getValueFromRowIndex(column, row);
                if (value == null) {
                    nulls++;
                } else {
                    integral &= !(value instanceof Double);
                    counts.merge(((Number) value).doubleValue(), 1L, Long::sum);
                }
            }
        }
        version++;
    }

    private Object boundary(double value) {
        return integral ? (Object) BinnerHelpers.convertDoubleToLong(value) : (Object) value;
    }

    @Override
    public synchronized AnalysisResult getResult() {
        List<Bin> bins = new ArrayList<>();
        long total = nulls;
        if (!counts.isEmpty()) {
            double min = counts.firstKey();
            double max = counts.lastKey();
            // When all values are equal, one bin [min, max] holds them all; for doubles its width
            // is zero.
            int binCount = min == max ? 1 : maxBins;
            // Integers count both ends of the span, so 1..10 holds 10 values. With maxBins 3 the
            // width is ceil(10/3) = 4. Doubles over 0.0..1.0 with 4 bins get width 0.25.
            double width = integral ? Math.max(1, Math.ceil((max - min + 1) / binCount)) : (max - min) / binCount;
            if (integral) {
                // Recomputed because a rounded-up width can need fewer bins: 1..10 with width 4
                // gives ceil(2.5) = 3 bins [1,5), [5,9), [9,10]; 1..3 with maxBins 100 gives width
                // 1 and 3 bins.
                binCount = (int) Math.ceil((max - min + 1) / width);
            }
            for (int i = 0; i < binCount; i++) {
                double start = min + i * width;
                // The last bin ends at max itself rather than min + binCount * width (13 in the
                // 1..10 case), so the largest value always falls in it.
                double end = i == binCount - 1 ? max : min + (i + 1) * width;
                boolean last = i == binCount - 1;
                Map<Double, Long> inBin = last ? counts.subMap(start, true, end, true) : counts.subMap(start, true, end, false);
                long count = inBin.values().stream().mapToLong(Long::longValue).sum();
                // The stat holds the smallest and largest per-value row count in the bin; a bin
                // with no values gets count 0 and no stat.
                BinStat stat = inBin.isEmpty() ? null : new BinStat(
                        inBin.values().stream().mapToLong(Long::longValue).min().getAsLong(),
                        inBin.values().stream().mapToLong(Long::longValue).max().getAsLong());
                Bin bin = new Bin(boundary(start), boundary(end), count, inBin.size(), null, stat, null);
                bin.setStartInclusive(true);
                bin.setEndInclusive(last);
                bins.add(bin);
                total += count;
            }
        }
        if (nulls > 0) {
            bins.add(Bin.ofValue(null, nulls, null));
        }
        // The total adds null rows, and the distinct count counts null as one value when any row
        // was null.
        return new BinningResult(version, bins, total, counts.size() + (nulls > 0 ? 1 : 0), null);
    }
}
