/*
 * Checks the multi-row calculation analyzers (rank, tile, lookup and fixed level of detail) on one
 * shared five-row batch of region and sales. Each test builds an analyzer and runs it over that
 * batch through run. It then compares the preview's per-row values, given in input row order, with
 * lists worked out by hand.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import com.vallalor.loom.analyzers.api.runtime.AnalyzerTaskCreator;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.api.model.providers.LongColumnProvider;
import com.vallalor.loom.lang.api.model.providers.StringColumnProvider;
import com.vallalor.loom.lang.api.runtime.NoOpAsyncRunner;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MultiRowCalcAnalyzerTest {
    /**
     * Five rows shared by every test: regions N, S, N, S, N with sales 30, 10, 20, 10, 40, each
     * column given an empty BitSet and a final argument of 0.
     */
    private static final AbstractColumnProvider[] BATCH = {
            new StringColumnProvider("region", "string", 5, new BitSet(), new String[]{"N", "S", "N", "S", "N"}, 0),
            new LongColumnProvider("sales", "integer", 5, new BitSet(), new long[]{30, 10, 20, 10, 40}, 0)};

    /**
     * Runs the analyzer over BATCH as one task with no timing info. It waits on the returned
     * future so analysis has finished before getResult is read, then returns the preview values,
     * one per input row.
     */
    private static List<Object> run(MultiRowCalcAnalyzer analyzer) throws Exception {
        new NoOpAsyncRunner().submit(new AnalyzerTaskCreator(analyzer).create(BATCH, null)).get();
        return ((MultiRowCalcAnalyzer.CalcPreviewResult) analyzer.getResult()).values;
    }

    @Test
    void ranksTiesAlikeAndSkipsTheNextRank() throws Exception {
        // Descending order is row 4 (40), row 0 (30), row 2 (20), then rows 1 and 3 tied at 10,
        // which both get rank 4; a further row would get 6, not 5.
        List<SortColumn> bySales = List.of(new SortColumn("sales", false));
        assertEquals(Arrays.asList(2L, 4L, 3L, 4L, 1L), run(new RankCalcAnalyzer("rank", bySales)));
    }

    @Test
    void tilesGiveTheFirstTilesTheExtraRows() throws Exception {
        List<SortColumn> bySales = List.of(new SortColumn("sales", true));
        // Ascending order: 10 (row 1), 10 (row 3), 20, 30, 40 cut into tiles of 3 and 2 rows.
        assertEquals(Arrays.asList(2L, 1L, 1L, 1L, 2L), run(new TileCalcAnalyzer("tile", bySales, 2)));
    }

    @Test
    void lookupReadsTheRowAtTheOffsetAndNullPastTheEnd() throws Exception {
        // In ascending order the tied 10s keep input order, row 1 then row 3. So row 1 reads row
        // 3's 10, row 3 reads row 2's 20, and row 4, the last, has no next row and gets null.
        List<SortColumn> bySales = List.of(new SortColumn("sales", true));
        assertEquals(Arrays.asList(40L, 10L, 30L, 20L, null), run(new LookupCalcAnalyzer("next", bySales, "sales", 1)));
    }

    @Test
    void fixedLodAggregatesEachGroup() throws Exception {
        // N rows 0, 2 and 4 sum to 30 + 20 + 40 = 90 and S rows 1 and 3 to 20. The average comes
        // back as doubles 30.0 and 10.0, and the function name is accepted in lower and upper
        // case.
        assertEquals(Arrays.asList(90L, 20L, 90L, 20L, 90L),
                run(new FixedLODCalcAnalyzer("total", List.of("region"), "sales", "sum")));
        assertEquals(Arrays.asList(30.0, 10.0, 30.0, 10.0, 30.0),
                run(new FixedLODCalcAnalyzer("avg", List.of("region"), "sales", "AVG")));
    }
}
