/*
 * Range filter that bounds an attribute by a minimum, a maximum or both. Each end has its own
 * value, unit and inclusivity. The six-argument constructor fills only the end named by Minimum or
 * Maximum and nulls the other end, while the nine-argument constructor stores both ends as given.
 * Every constructor sets filterType to Range so the Jackson tag matches the class. equals checks
 * the shared fields through super.equals and then compares all seven range fields.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterType;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.RangeFilterType;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Unit;

import jakarta.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class LoadInputUnionInputRangeFilter extends LoadInputUnionInputFilter {
    /**
     * The no-argument constructor and the copy constructor leave this field null.
     */
    @JsonProperty("rangeFilterType")
    @NotNull
    private RangeFilterType rangeFilterType;

    /**
     * appliedMin and appliedMax are boxed so that an unused end can be null.
     */
    @JsonProperty("appliedMin")
    private Long appliedMin;

    @JsonProperty("appliedMax")
    private Long appliedMax;

    @JsonProperty("minInclusivity")
    private FilterInclusivity minInclusivity;

    @JsonProperty("maxInclusivity")
    private FilterInclusivity maxInclusivity;

    /**
     * Each end has its own unit. For example, appliedMin 5 can be paired with Megabytes while
     * appliedMax 1 is paired with Gigabytes.
     */
    @JsonProperty("minUnit")
    private Unit minUnit;

    @JsonProperty("maxUnit")
    private Unit maxUnit;

    /**
     * Sets the tag so that a filter built in code serializes with filterType Range.
     */
    public LoadInputUnionInputRangeFilter() {
        setFilterType(FilterType.Range);
    }

    /**
     * Only the base fields are copied. rangeFilterType and both ends stay null, and filterType
     * is set to Range.
     */
    public LoadInputUnionInputRangeFilter(LoadInputUnionInputFilter other) {
        super(other);
        setFilterType(FilterType.Range);
    }

    /**
     * Stores every argument unchanged, whatever rangeFilterType is. Its type, attribute and
     * inclusivity are passed first, then the min end's value, unit and inclusivity, then the max
     * end's.
     */
    public LoadInputUnionInputRangeFilter(
            FilterInclusivity isInclusive,
            FilterAttribute attribute,
            RangeFilterType rangeFilterType,
            Long appliedMin,
            Unit minUnit,
            FilterInclusivity minInclusivity,
            Long appliedMax,
            Unit maxUnit,
            FilterInclusivity maxInclusivity
    ) {
        super(isInclusive, FilterType.Range, attribute);
        this.rangeFilterType = rangeFilterType;
        this.appliedMin = appliedMin;
        this.appliedMax = appliedMax;
        this.minInclusivity = minInclusivity;
        this.maxInclusivity = maxInclusivity;
        this.minUnit = minUnit;
        this.maxUnit = maxUnit;
    }

    /**
     * Builds a one-ended filter. For Minimum with applied 10, unit Kilobytes and endInclusivity
     * Inclusive, it sets appliedMin to 10, minUnit to Kilobytes and minInclusivity to Inclusive,
     * and nulls all three max fields. Maximum does the same on the max fields. Range throws
     * IllegalArgumentException, and a null rangeFilterType makes the switch throw
     * NullPointerException.
     */
    public LoadInputUnionInputRangeFilter(
            FilterInclusivity isInclusive,
            FilterAttribute attribute,
            RangeFilterType rangeFilterType,
            Long applied,
            Unit unit,
            FilterInclusivity endInclusivity
    ) {
        super(isInclusive, FilterType.Range, attribute);
        this.rangeFilterType = rangeFilterType;
        switch (rangeFilterType) {
            case Minimum:
                this.appliedMin = applied;
                this.appliedMax = null;
                this.minInclusivity = endInclusivity;
                this.maxInclusivity = null;
                this.minUnit = unit;
                this.maxUnit = null;
                break;
            case Maximum:
                this.appliedMin = null;
                this.appliedMax = applied;
                this.minInclusivity = null;
                this.maxInclusivity = endInclusivity;
                this.minUnit = null;
                this.maxUnit = unit;
                break;
            case Range:
                throw new IllegalArgumentException("rangeFilterType.Range requires two end points");
            default:
        }
    }

    public RangeFilterType getRangeFilterType() {
        return rangeFilterType;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot be chained.
     */
    public void setRangeFilterType(RangeFilterType rangeFilterType) {
        this.rangeFilterType = rangeFilterType;
    }

    public Long getAppliedMin() {
        return appliedMin;
    }

    public LoadInputUnionInputRangeFilter setAppliedMin(Long appliedMin) {
        this.appliedMin = appliedMin;
        return this;
    }

    public Long getAppliedMax() {
        return appliedMax;
    }

    public LoadInputUnionInputRangeFilter setAppliedMax(Long appliedMax) {
        this.appliedMax = appliedMax;
        return this;
    }

    public Unit getMinUnit() {
        return minUnit;
    }

    public LoadInputUnionInputRangeFilter setMinUnit(Unit minUnit) {
        this.minUnit = minUnit;
        return this;
    }

    public Unit getMaxUnit() {
        return maxUnit;
    }

    public LoadInputUnionInputRangeFilter setMaxUnit(Unit maxUnit) {
        this.maxUnit = maxUnit;
        return this;
    }

    public FilterInclusivity getMinInclusivity() {
        return minInclusivity;
    }

    public LoadInputUnionInputRangeFilter setMinInclusivity(FilterInclusivity minInclusivity) {
        this.minInclusivity = minInclusivity;
        return this;
    }

    public FilterInclusivity getMaxInclusivity() {
        return maxInclusivity;
    }

    public LoadInputUnionInputRangeFilter setMaxInclusivity(FilterInclusivity maxInclusivity) {
        this.maxInclusivity = maxInclusivity;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // The range type is checked here. super.equals then compares the three shared fields.
        if (!(obj instanceof LoadInputUnionInputRangeFilter)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        LoadInputUnionInputRangeFilter that = (LoadInputUnionInputRangeFilter) obj;
        // EqualsBuilder treats two nulls as equal and null against a value as unequal. Two
        // one-ended filters with the same missing end therefore still compare equal.
        return new EqualsBuilder()
                .append(rangeFilterType, that.rangeFilterType)
                .append(appliedMin, that.appliedMin)
                .append(appliedMax, that.appliedMax)
                .append(minUnit, that.minUnit)
                .append(maxUnit, that.maxUnit)
                .append(minInclusivity, that.minInclusivity)
                .append(maxInclusivity, that.maxInclusivity)
                .isEquals();
    }

    @Override
    public String toString() {
        // The min and max inclusivity and unit fields are printed as leftEndInclusivity,
        // rightEndInclusivity, leftUnit and rightUnit. Their JSON names are minInclusivity,
        // maxInclusivity, minUnit and maxUnit.
        return "{"
                + "filterInclusivity" + ": " + this.getIsInclusive() + ", "
                + "filterType" + ": " + this.getFilterType() + ", "
                + "attribute" + ": " + this.getAttribute() + ", "
                + "rangeFilterType" + ": " + this.getRangeFilterType() + ", "
                + "appliedMin" + ": " + this.getAppliedMin() + ", "
                + "appliedMax" + ": " + this.getAppliedMax() + ", "
                + "leftEndInclusivity" + ": " + this.getMinInclusivity() + ", "
                + "rightEndInclusivity" + ": " + this.getMaxInclusivity() + ", "
                + "leftUnit" + ": " + this.getMinUnit() + ", "
                + "rightUnit" + ": " + this.getMaxUnit()
                + "}";
    }
}
