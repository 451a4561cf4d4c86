package com.vallalor.loom.analyzers.format;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Bins a column whose domain is not known beforehand: the distinct values are found from the rows
 * and cut into at most maxBins bins of about as many values each, each bin listing up to
 * maxChildrenPerBin of its values.
 */
public class UnknownDomainBinStrategy extends BinStrategy {
    public static final int DEFAULT_MAX_BINS = 100;
    public static final long DEFAULT_MAX_CHILDREN = 100;

    @JsonProperty("maxBins")
    private final int maxBins;
    @JsonProperty("maxChildrenPerBin")
    private final long maxChildrenPerBin;

    public UnknownDomainBinStrategy() {
        this(DEFAULT_MAX_BINS, DEFAULT_MAX_CHILDREN);
    }

    @JsonCreator
    public UnknownDomainBinStrategy(@JsonProperty("maxBins") int maxBins,
                                    @JsonProperty("maxChildrenPerBin") long maxChildrenPerBin) {
        this.maxBins = maxBins > 0 ? maxBins : DEFAULT_MAX_BINS;
        this.maxChildrenPerBin = maxChildrenPerBin;
    }

    @Override
    public int getMaxBins() {
        return maxBins;
    }

    public long getMaxChildrenPerBin() {
        return maxChildrenPerBin;
    }
}
