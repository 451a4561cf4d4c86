/*
 * Lists the data type encodings, each tied to a lowercase string, with value() and fromValue()
 * converting in each direction.
 */
package com.elverel.maestro.logicalQuery.instance;

public enum DataTypeEncodingsEnum {

    INTEGER("integer"),
    REAL("real"),
    STRING("string"),
    DATETIME("datetime"),
    BOOLEAN("boolean"),
    DATE("date"),
    TUPLE("tuple"),
    SPATIAL("spatial"),
    UNKNOWN("unknown");
    private final String m_value;

    DataTypeEncodingsEnum(String v) {
        m_value = v;
    }

    public String value() {
        return m_value;
    }

    /**
     * Case-sensitive scan: "real" returns REAL, while "Real", an unknown word or null throws
     * IllegalArgumentException.
     */
    public static DataTypeEncodingsEnum fromValue(String v) {
        for (DataTypeEncodingsEnum c: DataTypeEncodingsEnum.values()) {
            if (c.m_value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
