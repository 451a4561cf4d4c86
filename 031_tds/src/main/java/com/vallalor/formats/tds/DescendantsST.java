package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for the descendants function type.
 * 
 * <p>Java class for Descendants-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="Descendants-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SELF"/>
 *     &lt;enumeration value="AFTER"/>
 *     &lt;enumeration value="SELF-AND-AFTER"/>
 *     &lt;enumeration value="BEFORE"/>
 *     &lt;enumeration value="SELF-AND_BEFORE"/>
 *     &lt;enumeration value="BEFORE-AND-AFTER"/>
 *     &lt;enumeration value="SELF_BEFORE-AFTER"/>
 *     &lt;enumeration value="LEAVES"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "Descendants-ST")
@XmlEnum
public enum DescendantsST {


    /**
     * SELF
     * 
     */
    SELF("SELF"),

    /**
     * AFTER
     * 
     */
    AFTER("AFTER"),

    /**
     * SELF-AND-AFTER
     * 
     */
    @XmlEnumValue("SELF-AND-AFTER")
    SELF_AND_AFTER("SELF-AND-AFTER"),

    /**
     * BEFORE
     * 
     */
    BEFORE("BEFORE"),

    /**
     * SELF-AND_BEFORE
     * 
     */
    @XmlEnumValue("SELF-AND_BEFORE")
    SELF_AND_BEFORE("SELF-AND_BEFORE"),

    /**
     * BEFORE-AND-AFTER
     * 
     */
    @XmlEnumValue("BEFORE-AND-AFTER")
    BEFORE_AND_AFTER("BEFORE-AND-AFTER"),

    /**
     * SELF_BEFORE-AFTER
     * 
     */
    @XmlEnumValue("SELF_BEFORE-AFTER")
    SELF_BEFORE_AFTER("SELF_BEFORE-AFTER"),

    /**
     * LEAVES
     * 
     */
    LEAVES("LEAVES");
    private final String value;

    DescendantsST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, upper-case match: "SELF-AND-BEFORE" is not "SELF-AND_BEFORE" and throws, as do
     * lower-case forms and null.
     */
    public static DescendantsST fromValue(String v) {
        for (DescendantsST c: DescendantsST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
