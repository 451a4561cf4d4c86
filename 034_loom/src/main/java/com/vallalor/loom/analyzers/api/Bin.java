/*
 * Holds one bin of a binning result: an immutable core of values and counts, plus three flags that
 * may be set later. It maps to and from JSON and leaves out any field that is null. Equality
 * compares every field, while the hash uses only the six core fields, so equal bins still hash
 * alike.
 */
package com.vallalor.loom.analyzers.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * One bin of a column's domain: the values from startValue to endValue, how many rows hold them
 * (count) and how many distinct values they are (numValuesInBin). A bin of one value has
 * startValue equal to endValue. subBins, when present, lists the single values of the bin.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Bin {
    @JsonProperty("startValue")
    private final Object startValue;
    @JsonProperty("endValue")
    private final Object endValue;
    @JsonProperty("count")
    private final long count;
    @JsonProperty("numValuesInBin")
    private final long numValuesInBin;
    @JsonProperty("subBins")
    private final List<Bin> subBins;
    @JsonProperty("stat")
    private final BinStat stat;
    /**
     * hasSemanticRole, startInclusive and endInclusive are Boolean so that null can mean unset,
     * and the class annotation keeps null out of the JSON.
     */
    @JsonProperty("hasSemanticRole")
    private Boolean hasSemanticRole;
    /**
     * This is not a creator parameter: Jackson fills it from its annotated field after
     * construction, and code sets it through the setter.
     */
    @JsonProperty("startInclusive")
    private Boolean startInclusive;
    @JsonProperty("endInclusive")
    private Boolean endInclusive;

    /**
     * Jackson builds a bin through this constructor; a count missing from the JSON becomes 0 and a
     * missing object becomes null.
     */
    @JsonCreator
    public Bin(@JsonProperty("startValue") Object startValue,
               @JsonProperty("endValue") Object endValue,
               @JsonProperty("count") long count,
               @JsonProperty("numValuesInBin") long numValuesInBin,
               @JsonProperty("subBins") List<Bin> subBins,
               @JsonProperty("stat") BinStat stat,
               @JsonProperty("hasSemanticRole") Boolean hasSemanticRole) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.count = count;
        this.numValuesInBin = numValuesInBin;
        this.subBins = subBins;
        this.stat = stat;
        this.hasSemanticRole = hasSemanticRole;
    }

    /** A bin of the single value {@code value}, seen in {@code count} rows. */
    public static Bin ofValue(Object value, long count, Boolean hasSemanticRole) {
        // A single value is its own start and end, with one distinct value and no sub-bins or
        // stat, so those are left out of the JSON.
        return new Bin(value, value, count, 1, null, null, hasSemanticRole);
    }

    public Object getStartValue() {
        return startValue;
    }

    public Object getEndValue() {
        return endValue;
    }

    public long getCount() {
        return count;
    }

    public long getNumValuesInBin() {
        return numValuesInBin;
    }

    public List<Bin> getSubBins() {
        return subBins;
    }

    public BinStat getStat() {
        return stat;
    }

    public Boolean getHasSemanticRole() {
        return hasSemanticRole;
    }

    public void setHasSemanticRole(Boolean hasSemanticRole) {
        this.hasSemanticRole = hasSemanticRole;
    }

    public Boolean getStartInclusive() {
        return startInclusive;
    }

    public void setStartInclusive(Boolean startInclusive) {
        this.startInclusive = startInclusive;
    }

    public Boolean getEndInclusive() {
        return endInclusive;
    }

    public void setEndInclusive(Boolean endInclusive) {
        this.endInclusive = endInclusive;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Bin)) {
            return false;
        }
        Bin bin = (Bin) o;
        // Values are compared with Objects.equals, so they match only when equal by their own
        // classes; a Long 5 and an Integer 5 differ.
        return count == bin.count && numValuesInBin == bin.numValuesInBin
                && Objects.equals(startValue, bin.startValue) && Objects.equals(endValue, bin.endValue)
                && Objects.equals(subBins, bin.subBins) && Objects.equals(stat, bin.stat)
                && Objects.equals(hasSemanticRole, bin.hasSemanticRole)
                && Objects.equals(startInclusive, bin.startInclusive) && Objects.equals(endInclusive, bin.endInclusive);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startValue, endValue, count, numValuesInBin, subBins, stat);
    }

    @Override
    public String toString() {
        // Only the range and the two counts are printed, for example Bin[1..5 count=10 values=3].
        return "Bin[" + startValue + ".." + endValue + " count=" + count + " values=" + numValuesInBin + "]";
    }
}
