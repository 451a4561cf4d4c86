/*
 * A step variant that adds a calendar period to the inherited integer step. Jackson builds it when
 * the step object carries stepType "newRowsDateStep", as registered on NewRowsIntStep.
 */
package com.vallalor.loom.doc.fileformat.v2021_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.IntParameter;

import java.util.Objects;

/**
 * New rows int step, ie specialization for dates 
 */
public class NewRowsDateStep extends NewRowsIntStep {
    /**
     * Read and written by constant name, such as "MONTH".
     */
    public enum PeriodType {
        DAY,
        WEEK,
        MONTH,
        YEAR,
    }

    @JsonProperty("period")
    private PeriodType period;

    public NewRowsDateStep(@JsonProperty("step") IntParameter step,
                           @JsonProperty("period") PeriodType period) {
        super(step);
        this.period = period;
    }

    public PeriodType getPeriod() {
        return period;
    }

    public void setPeriod(PeriodType period) {
        this.period = period;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewRowsDateStep)) {
            return false;
        }
        // The parent check also requires identical runtime classes, so a date step never equals a
        // plain NewRowsIntStep with the same step. Only after that are the periods compared.
        if (!super.equals(obj)) {
            return false;
        }
        NewRowsDateStep newRowsIntStep = (NewRowsDateStep) obj;
        return Objects.equals(period, newRowsIntStep.period);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), period);
    }
}
