package com.vallalor.loom.analyzers.queryBinners;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;

import java.util.List;

/**
 * Bins a column like UnknownDomainBinStrategy, with the given values in the domain even when no
 * row holds them (their bins count 0 rows).
 */
public class PrepopulatedValuesBinStrategy extends UnknownDomainBinStrategy {
    @JsonProperty("values")
    private final List<Object> values;

    @JsonCreator
    public PrepopulatedValuesBinStrategy(@JsonProperty("maxBins") int maxBins,
                                         @JsonProperty("maxChildrenPerBin") long maxChildrenPerBin,
                                         @JsonProperty("values") List<Object> values) {
        super(maxBins, maxChildrenPerBin);
        this.values = values != null ? values : List.of();
    }

    public List<Object> getValues() {
        return values;
    }
}
