/*
 * Enumerates the classes a metadata record list can belong to, each paired with the lowercase,
 * hyphenated string used in its class attribute.
 */
package com.elverel.maestro.logicalQuery.instance;

public enum ColumnMetadataRecordClassEnum {
    COLUMN("column"),
    MEASURE("measure"),
    LEVEL("level"),
    DIMENSION("dimension"),
    HIERARCHY("hierarchy"),
    REMOTE_SET("remote-set"),
    GRANULARITY("granularity"),
    PAIR_HIERARCHY("pair-hierarchy"),
    CAPABILITY("capability"),
    PRIMARY_KEY("primary-key"),
    FOREIGN_KEY("foreign-key"),
    SAMPLED_DATA("sampled-data"),
    UNIQUE_CONSTRAINT("unique-constraint"),
    TABLE_STATISTIC("table-statistic");
    private final String m_value;

    ColumnMetadataRecordClassEnum(String v) {
        m_value = v;
    }

    public String value() {
        return m_value;
    }

    /**
     * Exact, case-sensitive lookup over all constants. For example, "primary-key" gives
     * PRIMARY_KEY, but "PRIMARY_KEY" or null throws IllegalArgumentException.
     */
    public static ColumnMetadataRecordClassEnum fromValue(String v) {
        for (ColumnMetadataRecordClassEnum c: ColumnMetadataRecordClassEnum.values()) {
            if (c.m_value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
