package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Special-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Special-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="%null%"/>
 *     &lt;enumeration value="%all%"/>
 *     &lt;enumeration value="%wildcard%"/>
 *     &lt;enumeration value="%skipped%"/>
 *     &lt;enumeration value="%no-access%"/>
 *     &lt;enumeration value="%ragged%"/>
 *     &lt;enumeration value="%error%"/>
 *     &lt;enumeration value="%many-values%"/>
 *     &lt;enumeration value="%missing%"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Special-ST")
@XmlEnum
public enum SpecialST {

    /**
     * The percent signs are part of each literal, so "%null%" maps to NULL but "null" does not.
     * The constant NULL is an ordinary enum value, distinct from a Java null reference.
     */
    @XmlEnumValue("%null%")
    NULL("%null%"),
    @XmlEnumValue("%all%")
    ALL("%all%"),
    @XmlEnumValue("%wildcard%")
    WILDCARD("%wildcard%"),
    @XmlEnumValue("%skipped%")
    SKIPPED("%skipped%"),
    @XmlEnumValue("%no-access%")
    NO_ACCESS("%no-access%"),
    @XmlEnumValue("%ragged%")
    RAGGED("%ragged%"),
    @XmlEnumValue("%error%")
    ERROR("%error%"),
    @XmlEnumValue("%many-values%")
    MANY_VALUES("%many-values%"),
    @XmlEnumValue("%missing%")
    MISSING("%missing%");
    private final String value;

    SpecialST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match includes the surrounding percent signs. A bare "all", null or any unlisted marker
     * throws IllegalArgumentException.
     */
    public static SpecialST fromValue(String v) {
        for (SpecialST c: SpecialST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
