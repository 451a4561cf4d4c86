/*
 * Range-binning settings for real numbers: not discrete, no collation, no listed child values,
 * only a bin limit.
 */
package com.vallalor.loom.analyzers.baseBinners;

/**
 * Range binning of real numbers.
 */
public class DoubleBinnerProperties extends BinnerProperties {
    public static final DoubleBinnerProperties DEFAULT = new DoubleBinnerProperties(20);

    public DoubleBinnerProperties(int maxBins) {
        super(false, null, maxBins, 0);
    }
}
