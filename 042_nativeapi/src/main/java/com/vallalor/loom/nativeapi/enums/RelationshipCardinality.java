/*
 * Four relationship cardinalities, each written to and read from JSON as its hyphenated string.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum RelationshipCardinality {
    manyToOne("many-to-one"),
    oneToMany("one-to-many"),
    oneToOne("one-to-one"),
    manyToMany("many-to-many"),
    ;

    private String m_commandArgString;

    RelationshipCardinality(String commandArgString) {
        this.m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return this.m_commandArgString;
    }

    @JsonCreator
    public static RelationshipCardinality forValue(String strValue){
        // Direction is part of the match: "many-to-one" returns manyToOne and "one-to-many"
        // returns oneToMany, never each other, and spaced or capitalized forms throw.
        for(RelationshipCardinality val: RelationshipCardinality.values())
            if(strValue.equals(val.getCommandArgString()))
                return val;
        throw new RuntimeException("Unrecognized RelationshipCardinality value '" + strValue + "'");
    }
}
