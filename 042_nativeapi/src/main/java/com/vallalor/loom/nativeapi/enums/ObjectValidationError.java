/*
 * Pairs each validation-error constant with a hyphenated string that Jackson uses as its JSON
 * form, writing it through getCommandArgString and reading it back through forValue, so noError
 * travels as "no-error".
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ObjectValidationError {
    noError("no-error"),
    noAnalyticsConnection("no-analytics-connection"),
    invalidAnalyticsScript("invalid-analytics-script"),
    invalidMultipleItemsObject("invalid-multiple-items-object"),
    invalidJoin("invalid-join"),
    invalidRelation("invalid-relation"),
    invalidStoredProc("invalid-stored-proc"),
    invalidSubtableRelation("invalid-subtable-relation"),
    invalidUnionInputs("invalid-union-inputs"),
    invalidPatternbasedUnion("invalid-patternbased-union"),
    invalidCustomSql("invalid-custom-sql"),
    ;

    private String m_commandArgString;

    ObjectValidationError(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static ObjectValidationError forValue(String strValue){
        // Scans values() in declaration order and compares whole strings case-sensitively:
        // "invalid-join" returns invalidJoin, while the constant name "invalidJoin" matches
        // nothing.
        for(ObjectValidationError val: ObjectValidationError.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        // A null argument never gets this far; it fails on the equals call in the loop.
        throw new RuntimeException("Unrecognized ObjectValidationError value '" + strValue + "'");
    }
}
