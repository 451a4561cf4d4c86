/*
 * Sorts row indexes by the ranked columns and gives each row its one-based sorted position, unless
 * it ties with the row just before it, in which case it copies that row's rank.
 */
package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ranks the rows by the ranked columns (competition ranking: equal rows share a rank and the next
 * rank skips, as 1, 2, 2, 4).
 */
public class RankCalcAnalyzer extends MultiRowCalcAnalyzer {
    private final List<SortColumn> rankedColumns;

    public RankCalcAnalyzer(String name, List<SortColumn> rankedColumns) {
        super(name, columnNames(rankedColumns));
        this.rankedColumns = rankedColumns;
    }

    @Override
    protected List<Object> calculate() {
        List<Integer> order = sortedRows(rankedColumns);
        Object[] ranks = new Object[rows.size()];
        for (int position = 0; position < order.size(); position++) {
            int row = order.get(position);
            // The kept rows hold only the ranked columns, so comparing whole arrays tests equality
            // on exactly those columns. Example: sorted values 9, 7, 7, 5 rank 1, 2, 2, 4.
            boolean tie = position > 0 && Arrays.equals(rows.get(row), rows.get(order.get(position - 1)));
            ranks[row] = tie ? ranks[order.get(position - 1)] : (Object) (long) (position + 1);
        }
        return new ArrayList<>(Arrays.asList(ranks));
    }
}
