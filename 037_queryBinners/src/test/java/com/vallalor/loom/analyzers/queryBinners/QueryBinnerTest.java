/*
 * Checks three binning paths on small hand-built columns: QueryBinner fed two string batches
 * through AnalyzerTaskCreator and NoOpAsyncRunner, LongFrequencySortedPredefinedBinIterator
 * cutting a long domain at given boundaries, and RangeBinner over doubles. Each test builds its
 * own binner and data, so no state is shared between tests. Results are read with getResult, or by
 * draining the iterator, only after all input has gone in.
 */
package com.vallalor.loom.analyzers.queryBinners;

import com.vallalor.loom.analyzers.api.Bin;
import com.vallalor.loom.analyzers.api.BinStat;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.api.runtime.AnalyzerTaskCreator;
import com.vallalor.loom.analyzers.baseBinners.RangeBinner;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;
import com.vallalor.loom.analyzers.providerHelpers.DomainCountProviderContainer;
import com.vallalor.loom.analyzers.providerHelpers.LongDomainCountProvider;
import com.vallalor.loom.analyzers.queryBinners.longs.LongFrequencySortedPredefinedBinIterator;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.DoubleColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class QueryBinnerTest {

    /**
     * Builds a string column for one batch, setting a bit in the null BitSet at each index whose
     * value is null; its fixed column name "city" matches the field that the first test looks up.
     */
    private static StringColumnProvider strings(int batch, String... values) {
        BitSet nulls = new BitSet();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                nulls.set(i);
            }
        }
        return new StringColumnProvider("city", "string", values.length, nulls, values, batch);
    }

    @Test
    void binsTheRowsOfAllBatchesByFrequency() throws Exception {
        QueryBinner binner = new QueryBinner(new FieldLookup(Schema.EMPTY, "city"), new UnknownDomainBinStrategy(2, 10));
        AnalyzerTaskCreator tasks = new AnalyzerTaskCreator(binner);
        NoOpAsyncRunner runner = new NoOpAsyncRunner();
        // Calling get on each submitted task waits for it to finish, so batch 0 is analyzed before
        // batch 1 and both are in before getResult is read.
        runner.submit(tasks.create(new AbstractColumnProvider[]{strings(0, "Oslo", "Rome", "Oslo", null)}, null)).get();
        runner.submit(tasks.create(new AbstractColumnProvider[]{strings(1, "Oslo", "Lima", "Rome")}, null)).get();

        BinningResult result = (BinningResult) binner.getResult();
        // The two analyzed batches give version 2; the total of 7 is the 4 plus 3 rows with the
        // null row included, and the 4 distinct values count null as one of them.
        assertEquals(2, result.getVersion());
        assertEquals(7, result.getTotalCount());
        assertEquals(4, result.getDistinctCount());
        // Domain from most frequent: Oslo 3, Rome 2, Lima 1, null 1; two bins cut at positions 0, 1, 3.
        List<Bin> bins = result.getBins();
        assertEquals(2, bins.size());
        assertEquals("Oslo", bins.get(0).getStartValue());
        assertEquals(3, bins.get(0).getCount());
        assertEquals(Boolean.TRUE, bins.get(0).getStartInclusive());
        assertEquals(List.of(Bin.ofValue("Oslo", 3, null)), bins.get(0).getSubBins());
        // The second bin gathers Rome 2, Lima 1 and null 1, for a count of 4 over 3 values.
        assertEquals(4, bins.get(1).getCount());
        assertEquals(3, bins.get(1).getNumValuesInBin());
        assertEquals(new BinStat(1, 2), bins.get(1).getStat());
        assertEquals(Boolean.TRUE, bins.get(1).getEndInclusive());
        // The last bin ends in the null value, so it lists no values.
        assertNull(bins.get(1).getSubBins());
    }

    @Test
    void limitsChildrenAndDropsValuesBeforeTheFirstBoundary() {
        long[] values = {5, 5, 5, 7, 7, 9, 11};
        LongColumnProvider column = new LongColumnProvider("n", "integer", values.length, new BitSet(), values, 0);
        LongDomainCountProvider domain = new LongDomainCountProvider(List.of(column), true, true);
        // Frequency order: 5 (3), 7 (2), 9 (1), 11 (1); boundaries 7 and 11 leave 5 before the first bin.
        LongFrequencySortedPredefinedBinIterator<LongDomainCountProvider> iterator =
                new LongFrequencySortedPredefinedBinIterator<>(List.of(7.0, 11.0), true, false,
                        new DomainCountProviderContainer<>(domain), true, 1L, null, null);
        List<Bin> bins = new ArrayList<>();
        iterator.forEachRemaining(bins::add);

        // One bin runs from 7 up to 11, with 11 left out because getEndInclusive is false: 7 twice
        // plus 9 once gives a count of 3 over 2 values, yet only 7, the more frequent value, is
        // listed as a sub-bin.
        assertEquals(1, bins.size());
        Bin bin = bins.get(0);
        assertEquals(7L, bin.getStartValue());
        assertEquals(3, bin.getCount());
        assertEquals(2, bin.getNumValuesInBin());
        assertEquals(List.of(Bin.ofValue(7L, 2, null)), bin.getSubBins());
        assertEquals(Boolean.FALSE, bin.getEndInclusive());
        assertNull(bin.getHasSemanticRole());
    }

    @Test
    void rangeBinsCountAValueOnAnInnerBoundaryOnce() {
        double[] values = {0.0, 0.6, 1.0};
        RangeBinner binner = new RangeBinner(new FieldLookup(Schema.EMPTY, "x"), 10);
        binner.analyze(new AbstractColumnProvider[]{new DoubleColumnProvider("x", "real", values.length, new BitSet(), values, 0)});

        BinningResult result = (BinningResult) binner.getResult();
        // 0.5 + 0.1 and 6 * 0.1 differ in the last bit; 0.6 lies between them.
        assertEquals(3, result.getTotalCount());
        // The bin counts summing back to 3 shows that 0.6 is counted in exactly one bin, neither
        // twice nor dropped.
        assertEquals(3, result.getBins().stream().mapToLong(Bin::getCount).sum());
    }
}
