/*
 * Maps distribution types to the JSON strings Jackson reads and writes for them.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineDistributionType {
    percentages("percentages"),
    percentiles("percentiles"),
    quantiles("quantiles"),
    standardDeviation("standard-deviation"),
    ;

    private String m_commandArgString;

    ReferenceLineDistributionType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineDistributionType forValue(String strValue){
        // The same text can decode to different types depending on the target:
        // "standard-deviation" gives standardDeviation here and
        // ReferenceLineFormulaType.standardDeviation when the target is that enum, and "quantiles"
        // behaves the same way.
        for(ReferenceLineDistributionType val: ReferenceLineDistributionType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ReferenceLineDistributionType value '" + strValue + "'");
    }
}
