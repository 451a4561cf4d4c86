/*
 * Describes a column modification whose calculation is one of five fixed date parts. The column
 * name and expression go to ModifyColumn, and the chosen part is kept in calcExpressionType.
 */
package com.vallalor.loom.doc.fileformat.v2020_1_4;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.ModifyColumn;

import javax.annotation.Nonnull;

/**
 * Modifies a column with a quick date-part calculation.
 */
public class QuickDateCalcColumn extends ModifyColumn {

    public enum QuickDateCalcExpressionType {
        DatePartYear,
        DatePartQuarter,
        DatePartMonth,
        DatePartWeek,
        DatePartDay
    }

    @JsonProperty("calcExpressionType")
    private @Nonnull QuickDateCalcExpressionType calcExpressionType;

    public QuickDateCalcExpressionType getCalcExpressionType() {
        return calcExpressionType;
    }

    @JsonCreator
    public QuickDateCalcColumn(@JsonProperty("columnName") final StringParameter columnName,
        @JsonProperty("expression") final StringExpressionParameter expression,
        @JsonProperty("calcExpressionType") final QuickDateCalcExpressionType calcExpressionType) {
       super(columnName, expression);
        this.calcExpressionType= calcExpressionType;
    }
}
