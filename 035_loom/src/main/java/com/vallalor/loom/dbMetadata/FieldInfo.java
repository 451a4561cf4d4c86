/*
 * Immutable description of one database field: its name, an integer type code and a collation
 * string, all fixed by the constructor.
 */
package com.vallalor.loom.dbMetadata;

public class FieldInfo {
    private final String name;
    private final int dbType;
    private final String collation;

    public FieldInfo(String name, int dbType, String collation) {
        this.name = name;
        this.dbType = dbType;
        this.collation = collation;
    }

    public String getName() {
        return name;
    }

    public int getDBType() {
        return dbType;
    }

    public String getCollation() {
        return collation;
    }
}
