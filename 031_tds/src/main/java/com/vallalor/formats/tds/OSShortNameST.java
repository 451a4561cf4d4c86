/*
 * Binds OSShortName-ST to three short platform names, each storing the XML literal that value()
 * returns.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "OSShortName-ST")
@XmlEnum
public enum OSShortNameST {

    @XmlEnumValue("win")
    WIN("win"),
    @XmlEnumValue("mac")
    MAC("mac"),
    @XmlEnumValue("linux")
    LINUX("linux");
    private final String value;

    OSShortNameST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only the exact lower-case literals "win", "mac" and "linux" match; "Windows", "WIN" or null
     * throw IllegalArgumentException.
     */
    public static OSShortNameST fromValue(String v) {
        for (OSShortNameST c: OSShortNameST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
