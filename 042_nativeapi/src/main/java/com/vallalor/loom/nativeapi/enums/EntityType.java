/*
 * Maps four entity kinds to the hyphenated strings used when they are serialized with Jackson or
 * parsed back with forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum EntityType {
    noEnumerationEntity("no-enumeration-entity"),
    databaseEntity("database-entity"),
    schemaEntity("schema-entity"),
    tableEntity("table-entity");

    private String m_commandArgString;

    private EntityType(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static EntityType forValue(String strValue) {
        // Returns at the first equal string. No default is returned for unknown text, so "table"
        // throws rather than yielding tableEntity.
        for (EntityType val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized EntityType value '" + strValue + "'");
    }
}
