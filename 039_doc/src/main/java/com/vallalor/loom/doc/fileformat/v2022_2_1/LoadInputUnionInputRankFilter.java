/*
 * Rank filter that adds a RankFrom direction and an int limit to the shared fields. Every
 * constructor sets filterType to Rank so the Jackson tag matches the class. equals first checks
 * the class, then the shared fields through super.equals, then rankFrom and limit.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterType;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.RankFrom;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

public class LoadInputUnionInputRankFilter extends LoadInputUnionInputFilter {
    @JsonProperty("rankFrom")
    @NotNull
    private RankFrom rankFrom;

    /**
     * As a primitive, limit holds 0 until it is set, and also when the JSON omits it.
     */
    @JsonProperty("limit")
    @NotNull
    private int limit;

    /**
     * Leaves rankFrom null and limit at 0 until setters or deserialization fill them.
     */
    public LoadInputUnionInputRankFilter() {
        setFilterType(FilterType.Rank);
    }

    public LoadInputUnionInputRankFilter(
            FilterInclusivity isInclusive,
            FilterAttribute attribute,
            RankFrom rankFrom,
            int limit
    ) {
        super(isInclusive, FilterType.Rank, attribute);
        this.rankFrom = rankFrom;
        this.limit = limit;
    }

    /**
     * Base fields come from instance; filterType is set to Rank.
     */
    public LoadInputUnionInputRankFilter(
            LoadInputUnionInputFilter instance,
            RankFrom rankFrom,
            int limit
    ) {
        super(instance);
        // Overrides whatever type instance had. For example, a Regex filter passed in becomes a
        // Rank filter that keeps the same attribute and inclusivity.
        setFilterType(FilterType.Rank);
        this.rankFrom = rankFrom;
        this.limit = limit;
    }

    public RankFrom getRankFrom() {
        return rankFrom;
    }

    public LoadInputUnionInputRankFilter setRankFrom(RankFrom rankFrom) {
        this.rankFrom = rankFrom;
        return this;
    }

    /**
     * Returns 0 for a filter whose limit was never set.
     */
    public int getLimit() {
        return limit;
    }

    public LoadInputUnionInputRankFilter setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LoadInputUnionInputRankFilter)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        LoadInputUnionInputRankFilter that = (LoadInputUnionInputRankFilter) obj;
        // rankFrom is compared with Objects.equals, so it may be null on either object. limit is
        // compared as a primitive.
        return Objects.equals(this.rankFrom, that.rankFrom)
                && this.limit == that.limit;
    }

    @Override
    public String toString() {
        return "{"
                + "filterInclusivity" + ": " + this.getIsInclusive() + ", "
                + "filterType" + ": " + this.getFilterType() + ", "
                + "attribute" + ": " + this.getAttribute() + ", "
                + "rankFrom" + ": " + this.getRankFrom() + ", "
                + "limit" + ": " + this.getLimit()
                + "}";
    }
}
