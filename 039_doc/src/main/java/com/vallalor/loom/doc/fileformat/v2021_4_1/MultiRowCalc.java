/*
 * Describes a column added to a table whose value comes from a calculation over several rows, read
 * from and written to JSON through Jackson. The inherited column name and expression live in
 * AddColumn, while this class adds the calculation parameters and a field id, each with a getter
 * and setter.
 */
package com.vallalor.loom.doc.fileformat.v2021_4_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.multirowcalc.SpecificRowCalc;
import com.vallalor.loom.doc.fileformat.parameters.StringExpressionParameter;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.AddColumn;

import java.util.Objects;

/**
 * Added column whose value comes from a calculation across multiple rows.
 */
public class MultiRowCalc extends AddColumn {

    /** Holds the parameters for the specific row calculation. */
    @JsonProperty("specificRowCalc")
    SpecificRowCalc specificRowCalc;

    @JsonProperty("fieldId")
    String fieldId;

    /**
     * Jackson builds instances through this constructor; the calculation is read from the
     * specificMultiRowCalc key and stored in specificRowCalc.
     */
    @JsonCreator
    public MultiRowCalc(
            @JsonProperty("columnName") StringParameter columnName,
            @JsonProperty("expression") StringExpressionParameter expression,
            @JsonProperty("specificMultiRowCalc") SpecificRowCalc specificMultiRowCalc,
            @JsonProperty("fieldId") String fieldId) {
        // The column name and expression are handed to AddColumn, which owns them and exposes them
        // through getColumnName and getExpression.
        super(columnName, expression);
        this.specificRowCalc = specificMultiRowCalc;
        this.fieldId = fieldId;
    }

    @Override
    public int hashCode() {
        // Combines the AddColumn hash with the column name, expression and fieldId; a null fieldId
        // hashes without error.
        return Objects.hash(super.hashCode(), getColumnName(), getExpression(), fieldId);
    }

    public SpecificRowCalc getSpecificRowCalc() {
        return specificRowCalc;
    }

    public void setSpecificRowCalc(SpecificRowCalc specificRowCalc) {
        this.specificRowCalc = specificRowCalc;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }
}
