/*
 * Lists the relationship validation outcomes, from noError to unknown, and ties each constant to a
 * hyphenated string that Jackson uses in both directions: getCommandArgString supplies the
 * serialized form and forValue turns such a string back into a constant.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Types of relationship validation errors.
 */
public enum  RelationshipValidationError {
    noError("no-error"),
    emptyClause("empty-clause"),
    typeMismatch("type-mismatch"),
    invalidField("invalid-field"),
    badClause("bad-clause"),
    badInputRelation("bad-input-relation"),
    repeatedFieldReferences("repeated-field-references"),
    unsupportedRelationshipType("unsupported-relationship-type"),
    invalidCalculation("invalid-calculation"),
    nonSpatialType("non-spatial-type"),
    nonSpatialComp("non-spatial-comp"),
    normExtractUnsuppJoin("norm-extract-unsupp-join"),
    unknown("unknown");

    /**
     * Holds the wire string; it is assigned only by the constructor, so it stays fixed for each
     * constant.
     */
    private String m_commandArgString;

    RelationshipValidationError(String commandArgString)
    {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString()
    {
        return m_commandArgString;
    }

    @JsonCreator
    public static RelationshipValidationError forValue(String strValue)
    {
        for (RelationshipValidationError val : values())
        {
            // Comparison is exact and case-sensitive, and a null strValue throws
            // NullPointerException here.
            if (strValue.equals(val.getCommandArgString()))
        {
            return val;
        }
        }
        throw new RuntimeException("Unrecognized RelationshipValidationError value '" + strValue + "'");
    }
}
