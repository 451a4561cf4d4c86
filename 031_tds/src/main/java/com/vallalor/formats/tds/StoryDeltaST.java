package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StoryDelta-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="StoryDelta-ST">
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
@XmlType(name = "StoryDelta-ST")
@XmlEnum
public enum StoryDeltaST {

    /**
     * NONE stands for the explicit literal "none", a value in its own right, the same as the other
     * three.
     */
    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("added")
    ADDED("added"),
    @XmlEnumValue("edited")
    EDITED("edited"),
    @XmlEnumValue("removed")
    REMOVED("removed");
    private final String value;

    StoryDeltaST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive. "None", null or an unlisted string throws IllegalArgumentException.
     */
    public static StoryDeltaST fromValue(String v) {
        for (StoryDeltaST c: StoryDeltaST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
