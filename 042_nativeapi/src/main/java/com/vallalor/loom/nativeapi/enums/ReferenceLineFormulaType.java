/*
 * Enumerates thirteen reference line formula types with the JSON strings Jackson uses for them in
 * both directions.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineFormulaType {
    constant("constant"),
    total("total"),
    sum("sum"),
    min("min"),
    max("max"),
    average("average"),
    median("median"),
    quantiles("quantiles"),
    percentile("percentile"),
    standardDeviation("standard-deviation"),
    confidenceInterval("confidence-interval"),
    medianConfidenceInterval("median-confidence-interval"),
    count("count"),
    ;

    private String m_commandArgString;

    ReferenceLineFormulaType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineFormulaType forValue(String strValue){
        // Whole-string matching keeps overlapping names apart: "confidence-interval" returns
        // confidenceInterval, "median-confidence-interval" returns medianConfidenceInterval, and
        // "median" returns median.
        for(ReferenceLineFormulaType val: ReferenceLineFormulaType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        // Short or camel-case forms such as "stdev" or "standardDeviation" end here, with the
        // input quoted in the message.
        throw new RuntimeException("Unrecognized ReferenceLineFormulaType value '" + strValue + "'");
    }
}
