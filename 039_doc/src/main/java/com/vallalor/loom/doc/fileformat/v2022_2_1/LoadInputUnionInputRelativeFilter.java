/*
 * Relative filter that adds a RelativeFilterType, a Unit, two int interval counts and an optional
 * anchor status and value to the shared fields. Every constructor sets filterType to Relative so
 * the Jackson tag matches the class. equals checks the class, then the shared fields through
 * super.equals, then all six relative fields with EqualsBuilder.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.AnchorStatus;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterAttribute;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterInclusivity;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.FilterType;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.RelativeFilterType;
import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilterConstants.Unit;

import jakarta.validation.constraints.NotNull;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class LoadInputUnionInputRelativeFilter extends LoadInputUnionInputFilter {
    @JsonProperty("relativeFilterType")
    @NotNull
    private RelativeFilterType relativeFilterType;

    /**
     * units is declared as Unit, so the code accepts size constants such as Megabytes here as well
     * as time constants.
     */
    @JsonProperty("units")
    @NotNull
    private Unit units;

    /**
     * lastTimeIntervals and nextTimeIntervals are primitives, so they hold 0 when not set or when
     * the JSON omits them.
     */
    @JsonProperty("lastTimeIntervals")
    private int lastTimeIntervals;

    @JsonProperty("nextTimeIntervals")
    private int nextTimeIntervals;

    @JsonProperty("anchorStatus")
    private AnchorStatus anchorStatus;

    @JsonProperty("anchorValue")
    private Long anchorValue;

    public LoadInputUnionInputRelativeFilter() {
        setFilterType(FilterType.Relative);
    }

    /**
     * Copies only the shared fields. relativeFilterType, units, anchorStatus and anchorValue stay
     * null, both counts stay 0, and filterType is forced to Relative.
     */
    public LoadInputUnionInputRelativeFilter(LoadInputUnionInputFilter other) {
        super(other);
        setFilterType(FilterType.Relative);
    }

    /**
     * Stores every argument unchanged, with no check between relativeFilterType and the counts or
     * the anchor.
     */
    public LoadInputUnionInputRelativeFilter(
            FilterInclusivity isInclusive,
            FilterAttribute attribute,
            RelativeFilterType relativeFilterType,
            Unit units,
            int lastTimeIntervals,
            int nextTimeIntervals,
            AnchorStatus anchorStatus,
            Long anchorValue
    ) {
        super(isInclusive, FilterType.Relative, attribute);
        this.relativeFilterType = relativeFilterType;
        this.units = units;
        this.lastTimeIntervals = lastTimeIntervals;
        this.nextTimeIntervals = nextTimeIntervals;
        this.anchorStatus = anchorStatus;
        this.anchorValue = anchorValue;
    }

    public Unit getUnits() {
        return units;
    }

    public LoadInputUnionInputRelativeFilter setUnits(Unit units) {
        this.units = units;
        return this;
    }

    public RelativeFilterType getRelativeFilterType() {
        return relativeFilterType;
    }

    public LoadInputUnionInputRelativeFilter setRelativeFilterType(RelativeFilterType relativeFilterType) {
        this.relativeFilterType = relativeFilterType;
        return this;
    }

    public int getLastTimeIntervals() {
        return lastTimeIntervals;
    }

    public LoadInputUnionInputRelativeFilter setLastTimeIntervals(int lastTimeIntervals) {
        this.lastTimeIntervals = lastTimeIntervals;
        return this;
    }

    public int getNextTimeIntervals() {
        return nextTimeIntervals;
    }

    public  LoadInputUnionInputRelativeFilter setNextTimeIntervals(int nextTimeIntervals) {
        this.nextTimeIntervals = nextTimeIntervals;
        return this;
    }

    public AnchorStatus getAnchorStatus() {
        return anchorStatus;
    }

    public LoadInputUnionInputRelativeFilter setAnchorStatus(AnchorStatus anchorStatus) {
        this.anchorStatus = anchorStatus;
        return this;
    }

    public Long getAnchorValue() {
        return anchorValue;
    }

    public LoadInputUnionInputRelativeFilter setAnchorValue(Long anchorValue) {
        this.anchorValue = anchorValue;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LoadInputUnionInputRelativeFilter)) {
            return false;
        }

        if (!super.equals(obj)) {
            return false;
        }

        LoadInputUnionInputRelativeFilter that = (LoadInputUnionInputRelativeFilter) obj;
        // EqualsBuilder compares the int counts by value and the other fields with null-aware
        // equals. For example, two filters that differ only in anchorValue, null versus 0, are
        // unequal.
        return new EqualsBuilder()
                .append(relativeFilterType, that.relativeFilterType)
                .append(units, that.units)
                .append(lastTimeIntervals, that.lastTimeIntervals)
                .append(nextTimeIntervals, that.nextTimeIntervals)
                .append(anchorStatus, that.anchorStatus)
                .append(anchorValue, that.anchorValue)
                .isEquals();
    }

    @Override
    public String toString() {
        // Produces text such as {filterInclusivity: null, filterType: Relative, attribute:
        // DateModified, relativeFilterType: Previous, units: Days, lastTimeIntervals: 0,
        // nextTimeIntervals: 0, anchorStatus: null, anchorValue: null}.
        return "{"
                + "filterInclusivity" + ": " + this.getIsInclusive() + ", "
                + "filterType" + ": " + this.getFilterType() + ", "
                + "attribute" + ": " + this.getAttribute() + ", "
                + "relativeFilterType" + ": " + this.getRelativeFilterType() + ", "
                + "units" + ": " + this.getUnits() + ", "
                + "lastTimeIntervals" + ": " + this.getLastTimeIntervals() + ", "
                + "nextTimeIntervals" + ": " + this.getNextTimeIntervals() + ", "
                + "anchorStatus" + ": " + this.getAnchorStatus() + ", "
                + "anchorValue" + ": " + this.getAnchorValue()
                + "}";
    }
}
