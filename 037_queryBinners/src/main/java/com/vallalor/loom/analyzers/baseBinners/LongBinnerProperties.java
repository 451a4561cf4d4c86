/*
 * Range-binning settings for integers: not discrete, no collation, no listed child values, only a
 * bin limit.
 */
package com.vallalor.loom.analyzers.baseBinners;

/**
 * Range binning of integers.
 */
public class LongBinnerProperties extends BinnerProperties {
    public static final LongBinnerProperties DEFAULT = new LongBinnerProperties(20);

    public LongBinnerProperties(int maxBins) {
        super(false, null, maxBins, 0);
    }
}
