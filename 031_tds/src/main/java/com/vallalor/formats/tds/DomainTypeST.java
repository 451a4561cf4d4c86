package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for an domain type.
 * 
 * <p>Java class for DomainType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DomainType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="any"/>
 *     &lt;enumeration value="list"/>
 *     &lt;enumeration value="range"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DomainType-ST")
@XmlEnum
public enum DomainTypeST {


    /**
     * any value is allowed
     * 
     */
    @XmlEnumValue("any")
    ANY("any"),

    /**
     * allowed values are given as a list
     * 
     */
    @XmlEnumValue("list")
    LIST("list"),

    /**
     * allowed values are given as a range
     * 
     */
    @XmlEnumValue("range")
    RANGE("range");
    /**
     * XML text in lower case; it must equal the annotation of the same constant.
     */
    private final String value;

    DomainTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match: "List" or "ranges" are rejected. Unknown text and null both
     * throw IllegalArgumentException.
     */
    public static DomainTypeST fromValue(String v) {
        for (DomainTypeST c: DomainTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
