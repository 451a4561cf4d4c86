/*
 * Thirteen constants mapped to hyphenated strings that Jackson writes through getCommandArgString
 * and resolves back through forValue, so input must use the same string form.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum JoinValidationError {
    /**
     * noError and unknown are ordinary members chosen only by "no-error" and "unknown"; forValue
     * never substitutes either for an unrecognized string.
     */
    noError("no-error"),
    emptyClause("empty-clause"),
    typeMismatch("type-mismatch"),
    invalidField("invalid-field"),
    badClause("bad-clause"),
    badInputRelation("bad-input-relation"),
    repeatedFieldReferences("repeated-field-references"),
    unsupportedJoinType("unsupported-join-type"),
    invalidCalculation("invalid-calculation"),
    nonSpatialType("non-spatial-type"),
    nonSpatialComp("non-spatial-comp"),
    normExtractUnsuppJoin("norm-extract-unsupp-join"),
    unknown("unknown");

    private String m_commandArgString;

    private JoinValidationError(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static JoinValidationError forValue(String strValue) {
        // "norm-extract-unsupp-join" returns normExtractUnsuppJoin; the check is exact and
        // case-sensitive, so even a trailing space leads to the throw.
        for (JoinValidationError val : JoinValidationError.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized JoinValidationError value '" + strValue + "'");
    }
}
