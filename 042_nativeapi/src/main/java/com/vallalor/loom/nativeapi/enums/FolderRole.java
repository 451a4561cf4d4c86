/*
 * Five constants mapped to lowercase strings that Jackson uses as their JSON form, reading them
 * back through forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum FolderRole {
    /**
     * Each string is matched exactly as stored: "dimensions" is plural and "measure" singular, so
     * input must use each form precisely.
     */
    dimensions("dimensions"),
    measure("measure"),
    groups("groups"),
    parameters("parameters"),
    common("common");

    private String m_commandArgString;

    private FolderRole(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static FolderRole forValue(String strValue) {
        for (FolderRole val : FolderRole.values()) {
            if (strValue.equals(val.getCommandArgString())) {
                return val;
            }
        }
        throw new RuntimeException("Unrecognized FolderRole value '" + strValue + "'");
    }
}
