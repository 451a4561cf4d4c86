package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SortType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SortType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="natural"/>
 *     &lt;enumeration value="alphabetic"/>
 *     &lt;enumeration value="computed"/>
 *     &lt;enumeration value="manual"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SortType-ST")
@XmlEnum
public enum SortTypeST {

    /**
     * The annotations supply the lowercase XML literals. Each constructor string repeats its
     * literal for value() and fromValue, so both must change together.
     */
    @XmlEnumValue("natural")
    NATURAL("natural"),
    @XmlEnumValue("alphabetic")
    ALPHABETIC("alphabetic"),
    @XmlEnumValue("computed")
    COMPUTED("computed"),
    @XmlEnumValue("manual")
    MANUAL("manual");
    private final String value;

    SortTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear, case-sensitive lookup over four literals. Null or anything else throws
     * IllegalArgumentException with the input as its message.
     */
    public static SortTypeST fromValue(String v) {
        for (SortTypeST c: SortTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
