package com.vallalor.loom.analyzers.baseBinners;

/**
 * Range binning of dates and date-times (as their long values).
 */
public class DateBinnerProperties extends BinnerProperties {
    public static final DateBinnerProperties DEFAULT = new DateBinnerProperties(20);

    public DateBinnerProperties(int maxBins) {
        super(false, null, maxBins, 0);
    }
}
