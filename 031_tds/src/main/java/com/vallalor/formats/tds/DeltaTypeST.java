package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for an delta type.
 * 
 * <p>Java class for DeltaType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DeltaType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="none"/>
 *     &lt;enumeration value="added"/>
 *     &lt;enumeration value="edited"/>
 *     &lt;enumeration value="removed"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DeltaType-ST")
@XmlEnum
public enum DeltaTypeST {


    /**
     * No change(s) to this chunk
     * 
     */
    @XmlEnumValue("none")
    NONE("none"),

    /**
     * This chunk has been added
     * 
     */
    @XmlEnumValue("added")
    ADDED("added"),

    /**
     * This chunk has been edited
     * 
     */
    @XmlEnumValue("edited")
    EDITED("edited"),

    /**
     * This chunk has been removed
     * 
     */
    @XmlEnumValue("removed")
    REMOVED("removed");
    /**
     * XML text in lower case; it must equal the annotation of the same constant.
     */
    private final String value;

    DeltaTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Whole-string, case-sensitive match; "Added" or "deleted" find nothing.
     */
    public static DeltaTypeST fromValue(String v) {
        for (DeltaTypeST c: DeltaTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Also reached for null, with the rejected text as the message.
        throw new IllegalArgumentException(v);
    }

}
