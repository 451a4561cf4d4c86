/*
 * Holds one stored procedure parameter's name, data type code and position. All three are set once
 * in the constructor and only read through getters; there are no setters.
 */
package com.vallalor.minerva.utils;

/**
 * Stored procedure parameter information.
 */
public class StoredProcedureParameter {
    private String name;
    private Long dataType;
    private Long position;

    public StoredProcedureParameter(String name, Long dataType, Long position) {
        this.name = name;
        this.dataType = dataType;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public Long getDataType() {
        return dataType;
    }

    public Long getPosition() {
        return position;
    }
}
