/*
 * Binds FolderItemType-ST to three constants, each keeping the XML literal that value() returns
 * and fromValue looks up.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FolderItemType-ST")
@XmlEnum
public enum FolderItemTypeST {

    @XmlEnumValue("field")
    FIELD("field"),
    @XmlEnumValue("drillpath")
    DRILLPATH("drillpath"),
    @XmlEnumValue("unknown")
    UNKNOWN("unknown");
    private final String value;

    FolderItemTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup: "drillpath" gives DRILLPATH, but "drill-path" matches nothing
     * and throws IllegalArgumentException with the input as its message.
     */
    public static FolderItemTypeST fromValue(String v) {
        for (FolderItemTypeST c: FolderItemTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
