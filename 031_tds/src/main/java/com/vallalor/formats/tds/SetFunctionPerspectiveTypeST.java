package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SetFunction-PerspectiveType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SetFunction-PerspectiveType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="reality"/>
 *     &lt;enumeration value="first"/>
 *     &lt;enumeration value="last"/>
 *     &lt;enumeration value="custom"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SetFunction-PerspectiveType-ST")
@XmlEnum
public enum SetFunctionPerspectiveTypeST {

    @XmlEnumValue("reality")
    REALITY("reality"),
    @XmlEnumValue("first")
    FIRST("first"),
    @XmlEnumValue("last")
    LAST("last"),
    @XmlEnumValue("custom")
    CUSTOM("custom");
    private final String value;

    SetFunctionPerspectiveTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup. "Custom", null or any unlisted string throws
     * IllegalArgumentException.
     */
    public static SetFunctionPerspectiveTypeST fromValue(String v) {
        for (SetFunctionPerspectiveTypeST c: SetFunctionPerspectiveTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
