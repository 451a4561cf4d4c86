/*
 * Binds RangeTypeEncodings-ST to ten constants whose literals are lower-case run-together words
 * such as "fixedminuniformmax"; value() returns the literal and fromValue maps it back.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "RangeTypeEncodings-ST")
@XmlEnum
public enum RangeTypeEncodingsST {

    @XmlEnumValue("automatic")
    AUTOMATIC("automatic"),
    @XmlEnumValue("independent")
    INDEPENDENT("independent"),
    @XmlEnumValue("uniform")
    UNIFORM("uniform"),
    @XmlEnumValue("fixed")
    FIXED("fixed"),
    /**
     * Literals here carry no separators, so each constant name is simply the literal upper-cased.
     */
    @XmlEnumValue("fixedmin")
    FIXEDMIN("fixedmin"),
    @XmlEnumValue("fixedmax")
    FIXEDMAX("fixedmax"),
    @XmlEnumValue("fixedminindependentmax")
    FIXEDMININDEPENDENTMAX("fixedminindependentmax"),
    @XmlEnumValue("fixedmaxindependentmin")
    FIXEDMAXINDEPENDENTMIN("fixedmaxindependentmin"),
    @XmlEnumValue("fixedminuniformmax")
    FIXEDMINUNIFORMMAX("fixedminuniformmax"),
    @XmlEnumValue("fixedmaxuniformmin")
    FIXEDMAXUNIFORMMIN("fixedmaxuniformmin");
    private final String value;

    RangeTypeEncodingsST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case matters: "fixedmin" returns FIXEDMIN and does not match FIXEDMININDEPENDENTMAX, but
     * "FIXEDMIN" throws IllegalArgumentException even though Enum.valueOf would accept it.
     */
    public static RangeTypeEncodingsST fromValue(String v) {
        for (RangeTypeEncodingsST c: RangeTypeEncodingsST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
