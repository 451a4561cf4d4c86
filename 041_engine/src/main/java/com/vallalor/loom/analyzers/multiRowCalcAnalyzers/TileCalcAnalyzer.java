package com.vallalor.loom.analyzers.multiRowCalcAnalyzers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts the rows, in order, into numTiles tiles numbered from 1, the first tiles one row larger when
 * the rows do not divide evenly.
 */
public class TileCalcAnalyzer extends MultiRowCalcAnalyzer {
    private final List<SortColumn> orderByColumns;
    private final int numTiles;

    public TileCalcAnalyzer(String name, List<SortColumn> orderByColumns, int numTiles) {
        super(name, columnNames(orderByColumns));
        this.orderByColumns = orderByColumns;
        this.numTiles = Math.max(1, numTiles);
    }

    @Override
    protected List<Object> calculate() {
        List<Integer> order = sortedRows(orderByColumns);
        Object[] tiles = new Object[rows.size()];
        int n = rows.size();
        int base = n / numTiles;
        int larger = n % numTiles;
        int position = 0;
        for (int tile = 1; tile <= numTiles && position < n; tile++) {
            int size = base + (tile <= larger ? 1 : 0);
            for (int i = 0; i < size; i++) {
                tiles[order.get(position++)] = (long) tile;
            }
        }
        return new ArrayList<>(Arrays.asList(tiles));
    }
}
