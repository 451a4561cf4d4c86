/*
 * Lists the column types a schema supports, each tied to the raw string that Schema.typeFromString
 * must match exactly to pick the constant.
 */
package com.vallalor.loom.plugin.schema;

public enum  ColumnType {
    INT("prep_int_type"),
    DECIMAL("prep_decimal_type"),
    STRING("prep_string_type"),
    BOOL("prep_bool_type"),
    DATE("prep_date_type"),
    DATETIME("prep_datetime_type")
    ;

    private String value;

    public String getValue() {
        return value;
    }


    ColumnType(String value) {
        this.value = value;
    }
}
