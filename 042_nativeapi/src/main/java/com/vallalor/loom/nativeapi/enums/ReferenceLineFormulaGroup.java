/*
 * Six formula groups for reference lines, each serialized as its stored string and rebuilt from it
 * by forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceLineFormulaGroup {
    none("none"),
    line("line"),
    band("band"),
    distribution("distribution"),
    boxplot("boxplot"),
    count("count"),
    ;

    private String m_commandArgString;

    ReferenceLineFormulaGroup(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceLineFormulaGroup forValue(String strValue){
        // Scans in declaration order, so "none" is found on the first comparison and "count" on
        // the sixth; unmatched text throws after all six.
        for(ReferenceLineFormulaGroup val: ReferenceLineFormulaGroup.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized ReferenceLineFormulaGroup value '" + strValue + "'");
    }
}
