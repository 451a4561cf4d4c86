package com.vallalor.loom.analyzers.remapBinner;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.format.BinStrategy;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;

import java.util.List;
import java.util.Map;

/**
 * Bins a column as it will read after a remap: the values of each group are binned together under
 * the group's value; values in no group keep their own bins.
 */
public class RemapBinStrategy extends BinStrategy {
    @JsonProperty("groups")
    private final Map<String, List<Object>> groups;
    @JsonProperty("maxBins")
    private final int maxBins;

    @JsonCreator
    public RemapBinStrategy(@JsonProperty("groups") Map<String, List<Object>> groups, @JsonProperty("maxBins") int maxBins) {
        this.groups = groups != null ? groups : Map.of();
        this.maxBins = maxBins > 0 ? maxBins : UnknownDomainBinStrategy.DEFAULT_MAX_BINS;
    }

    public Map<String, List<Object>> getGroups() {
        return groups;
    }

    @Override
    public int getMaxBins() {
        return maxBins;
    }
}
