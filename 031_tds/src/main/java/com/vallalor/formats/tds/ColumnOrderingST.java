package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for the column ordering of a hierarchy.
 * 
 * <p>Java class for ColumnOrdering-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="ColumnOrdering-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="alphabetic"/>
 *     &lt;enumeration value="ordinal"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ColumnOrdering-ST")
@XmlEnum
public enum ColumnOrderingST {


    /**
     * the column's values are sorted in alphabetical order
     * 
     */
    @XmlEnumValue("alphabetic")
    ALPHABETIC("alphabetic"),

    /**
     * the column's values are sorted in a custom order
     * 
     */
    @XmlEnumValue("ordinal")
    ORDINAL("ordinal");
    private final String value;

    ColumnOrderingST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive whole-string match: "Ordinal" or "alpha" are rejected.
     */
    public static ColumnOrderingST fromValue(String v) {
        for (ColumnOrderingST c: ColumnOrderingST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Also reached for null input.
        throw new IllegalArgumentException(v);
    }

}
