package com.vallalor.loom.analyzers.baseBinners;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared arithmetic of the binners.
 */
public class BinnerHelpers {
    private BinnerHelpers() {
    }

    /** A bin boundary given as a double, as the long value it stands for (rounded). */
    public static long convertDoubleToLong(double value) {
        return Math.round(value);
    }

    /**
     * Picks bin boundaries among {@code domainSize} ordered values so that there are at most
     * {@code maxBins} bins of about as many values each: the positions of the first value of each
     * bin, then the position of the last value. With fewer values than bins, each value starts a bin.
     */
    public static List<Integer> boundaryPositions(int domainSize, int maxBins) {
        List<Integer> positions = new ArrayList<>();
        if (domainSize == 0) {
            return positions;
        }
        int bins = Math.max(1, Math.min(maxBins, domainSize - 1));
        if (domainSize == 1) {
            positions.add(0);
            positions.add(0);
            return positions;
        }
        for (int i = 0; i < bins; i++) {
            int position = (int) ((long) i * (domainSize - 1) / bins);
            if (positions.isEmpty() || positions.get(positions.size() - 1) != position) {
                positions.add(position);
            }
        }
        positions.add(domainSize - 1);
        return positions;
    }
}
