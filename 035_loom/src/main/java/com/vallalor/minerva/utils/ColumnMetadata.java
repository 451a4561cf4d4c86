package com.vallalor.minerva.utils;

/**
 * Metadata of one column of a table, as the Minerva data service reports it.
 */
public class ColumnMetadata {
    private final String name;
    private final DataType dataType;
    private final String collation;

    public ColumnMetadata(String name, DataType dataType, String collation) {
        this.name = name;
        this.dataType = dataType;
        this.collation = collation;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getCollation() {
        return collation;
    }
}
