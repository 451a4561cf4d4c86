/*
 * Maps the XML strings "separate" and "snowflake" to enum constants and back.
 */
package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "DomainTypeEnum")
@XmlEnum
public enum DomainTypeEnum {

    @XmlEnumValue("separate")
    SEPARATE("separate"),
    @XmlEnumValue("snowflake")
    SNOWFLAKE("snowflake");
    private final String value;

    DomainTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the exact, case-sensitive string. Anything else, null included, throws
     * IllegalArgumentException, so "Separate" fails.
     */
    public static DomainTypeEnum fromValue(String v) {
        for (DomainTypeEnum c: DomainTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
