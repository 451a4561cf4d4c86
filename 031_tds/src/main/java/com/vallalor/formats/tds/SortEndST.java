package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SortEnd-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SortEnd-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="top"/>
 *     &lt;enumeration value="bottom"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SortEnd-ST")
@XmlEnum
public enum SortEndST {

    /**
     * The lowercase literals differ from the constant names, so these annotations decide what JAXB
     * reads and writes.
     */
    @XmlEnumValue("top")
    TOP("top"),
    @XmlEnumValue("bottom")
    BOTTOM("bottom");
    private final String value;

    SortEndST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only an exact match is accepted. "TOP", null or an unknown string throws
     * IllegalArgumentException.
     */
    public static SortEndST fromValue(String v) {
        for (SortEndST c: SortEndST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
