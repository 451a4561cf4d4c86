/*
 * Lists the two domain kinds with their lowercase strings, convertible both ways.
 */
package com.elverel.maestro.logicalQuery.instance;

public enum DomainInstanceEnum {
    SEPARATE("separate"),
    SNOWFLAKE("snowflake");
    private final String m_value;

    DomainInstanceEnum(String v) {
        m_value = v;
    }

    public String value() {
        return m_value;
    }

    /**
     * Exact match only: "separate" returns SEPARATE, and any other input, including null, throws
     * IllegalArgumentException.
     */
    public static DomainInstanceEnum fromValue(String v) {
        for (DomainInstanceEnum c: DomainInstanceEnum.values()) {
            if (c.m_value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
