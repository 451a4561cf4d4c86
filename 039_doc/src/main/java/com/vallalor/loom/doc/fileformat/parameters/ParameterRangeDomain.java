package com.vallalor.loom.doc.fileformat.parameters;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class is to support the `range` range type for parameter domains.
 * It specifies the min, max, and step values for the value the parameter will take.
 * The type of min and max is parameterized by generics, so it can either
 * be string, float, bool, etc.
 */
public class ParameterRangeDomain<T> extends ParameterDomain {


    @JsonProperty("minDataValue")
    public T minDataValue;

    @JsonProperty("maxDataValue")
    public T maxDataValue;

    /**
     * As a primitive, a missing "dataValueIncrement" reads as 0.0.
     */
    @JsonProperty("dataValueIncrement")
    public double dataValueIncrement;

    /**
     * Null means the range is not date-based, and the increment is then returned unrounded.
     */
    @JsonProperty("datePeriodType")
    public DatePeriodType datePeriodType;

    /*
     * Constructor
     */

    @JsonCreator
    public ParameterRangeDomain(@JsonProperty("minDataValue") T minDataValue,
                                @JsonProperty("maxDataValue") T maxDataValue,
                                @JsonProperty("dataValueIncrement") double dataValueIncrement,
                                @JsonProperty("datePeriodType") DatePeriodType datePeriodType) {
        this.minDataValue = minDataValue;
        this.maxDataValue = maxDataValue;
        this.dataValueIncrement = dataValueIncrement;
        this.datePeriodType = datePeriodType;
    }

    /*
     * Overrides
     */

    @Override
    protected ParameterDomainType getParameterDomainType() {
        return ParameterDomainType.range;
    }

    /*
     * Getters
     */
    public T getMinDataValue() {
        return minDataValue;
    }

    public T getMaxDataValue() {
        return maxDataValue;
    }

    public double getDataValueIncrement() {
        // Date periods step in whole units, so the increment is floored. For example, 2.7 gives
        // 2.0 and -1.5 gives -2.0.
        if (this.datePeriodType != null) {
            return Math.floor(this.dataValueIncrement);
        } else {
            return this.dataValueIncrement;
        }
    }

    public DatePeriodType getDatePeriodType() {
        return this.datePeriodType;
    }

    /*
     * Setters
     */

    public void setMinDataValue(T minDataValue) {
        this.minDataValue = minDataValue;
    }

    public void setMaxDataValue(T maxDataValue) {
        this.maxDataValue = maxDataValue;
    }

    public void setDataValueIncrement(double dataValueIncrement) {
        // The raw value is stored as given. Flooring happens only when it is read.
        this.dataValueIncrement = dataValueIncrement;
    }

    public void setDatePeriodType(DatePeriodType datePeriodType) {
        this.datePeriodType = datePeriodType;
    }

}
