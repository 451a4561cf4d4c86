/*
 * Binds Filter-Class-ST to three constants whose stored text is the XML literal; value() and
 * fromValue convert in each direction.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Filter-Class-ST")
@XmlEnum
public enum FilterClassST {

    @XmlEnumValue("categorical")
    CATEGORICAL("categorical"),
    @XmlEnumValue("quantitative")
    QUANTITATIVE("quantitative"),
    /**
     * The hyphen in "relative-date" is why the literal is stored apart from the name: Enum.valueOf
     * would need "RELATIVE_DATE".
     */
    @XmlEnumValue("relative-date")
    RELATIVE_DATE("relative-date");
    private final String value;

    FilterClassST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact match only, with no case folding or trimming, so " categorical" throws.
     */
    public static FilterClassST fromValue(String v) {
        for (FilterClassST c: FilterClassST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
