/*
 * Binds FolderRole-ST to four constants with plural literals such as "measures"; value() emits
 * that text and fromValue parses it.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FolderRole-ST")
@XmlEnum
public enum FolderRoleST {

    @XmlEnumValue("dimensions")
    DIMENSIONS("dimensions"),
    @XmlEnumValue("measures")
    MEASURES("measures"),
    @XmlEnumValue("groups")
    GROUPS("groups"),
    @XmlEnumValue("parameters")
    PARAMETERS("parameters");
    private final String value;

    FolderRoleST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Plural form matters: "measures" returns MEASURES, while the singular "measure" accepted by
     * FieldRoleST matches nothing here and throws IllegalArgumentException.
     */
    public static FolderRoleST fromValue(String v) {
        for (FolderRoleST c: FolderRoleST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
