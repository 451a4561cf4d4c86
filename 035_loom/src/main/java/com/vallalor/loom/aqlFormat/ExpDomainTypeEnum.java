/*
 * Maps the XML strings "partial" and "total" to enum constants and back.
 */
package com.vallalor.loom.aqlFormat;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "ExpDomainTypeEnum")
@XmlEnum
public enum ExpDomainTypeEnum {

    @XmlEnumValue("partial")
    PARTIAL("partial"),
    @XmlEnumValue("total")
    TOTAL("total");
    private final String value;

    ExpDomainTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the exact, case-sensitive string. Anything else, null included, throws
     * IllegalArgumentException, so "Total" fails.
     */
    public static ExpDomainTypeEnum fromValue(String v) {
        for (ExpDomainTypeEnum c: ExpDomainTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
