/*
 * Lists four reference option sets, each carried in JSON as its prefixed hyphenated string.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ReferenceOptionsSet {
    referenceOptionsSetRelative("reference-options-set-relative"),
    referenceOptionsSetFixed("reference-options-set-fixed"),
    referenceOptionsSetParameter("reference-options-set-parameter"),
    referenceOptionsSetNone("reference-options-set-none"),
    ;

    private String m_commandArgString;

    ReferenceOptionsSet(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ReferenceOptionsSet forValue(String strValue){
        // Callers must send the prefixed form: "reference-options-set-fixed" returns
        // referenceOptionsSetFixed, while "fixed" throws.
        for(ReferenceOptionsSet val: ReferenceOptionsSet.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        // The exception is unchecked, so callers of forValue need no throws clause and see it as a
        // RuntimeException.
        throw new RuntimeException("Unrecognized ReferenceOptionsSet value '" + strValue + "'");
    }
}
