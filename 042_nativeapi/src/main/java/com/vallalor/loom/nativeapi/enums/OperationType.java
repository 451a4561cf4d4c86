/*
 * Enumerates operation kinds whose JSON form is the hyphenated string each constant stores,
 * serialized by getCommandArgString and parsed back by forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum OperationType {
    equals("equals"),
    notEquals("not-equals"),
    lessThan("less-than"),
    lessThanEqual("less-than-equal"),
    greaterThan("greater-than"),
    greaterThanEqual("greater-than-equal"),
    rangeInclusive("range-inclusive"),
    ;

    private String m_commandArgString;

    OperationType(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static OperationType forValue(String strValue){
        // Stops at the first equal string, so "less-than-equal" returns lessThanEqual on the
        // fourth comparison; "<=" or "LESS-THAN" throws.
        for(OperationType val: OperationType.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized OperationType value '" + strValue + "'");
    }
}
