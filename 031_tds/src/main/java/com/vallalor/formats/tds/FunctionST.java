/*
 * Binds Function-ST to twenty-one constants, each holding the hyphenated literal used in XML.
 * value() returns that literal and fromValue maps it back, so round trips go through the stored
 * text rather than through constant names.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "Function-ST")
@XmlEnum
public enum FunctionST {

    @XmlEnumValue("ancestors")
    ANCESTORS("ancestors"),
    @XmlEnumValue("crossjoin")
    CROSSJOIN("crossjoin"),
    @XmlEnumValue("descendants")
    DESCENDANTS("descendants"),
    @XmlEnumValue("empty-level")
    EMPTY_LEVEL("empty-level"),
    @XmlEnumValue("end")
    END("end"),
    @XmlEnumValue("except")
    EXCEPT("except"),
    @XmlEnumValue("extract")
    EXTRACT("extract"),
    @XmlEnumValue("filter")
    FILTER("filter"),
    @XmlEnumValue("hierarchy-members")
    HIERARCHY_MEMBERS("hierarchy-members"),
    @XmlEnumValue("intersection")
    INTERSECTION("intersection"),
    @XmlEnumValue("level-members")
    LEVEL_MEMBERS("level-members"),
    @XmlEnumValue("member")
    MEMBER("member"),
    @XmlEnumValue("named-set")
    NAMED_SET("named-set"),
    @XmlEnumValue("order")
    ORDER("order"),
    @XmlEnumValue("range")
    RANGE("range"),
    @XmlEnumValue("relative-date-range")
    RELATIVE_DATE_RANGE("relative-date-range"),
    @XmlEnumValue("reference")
    REFERENCE("reference"),
    @XmlEnumValue("reorder-dimensionality")
    REORDER_DIMENSIONALITY("reorder-dimensionality"),
    @XmlEnumValue("tuples")
    TUPLES("tuples"),
    @XmlEnumValue("union")
    UNION("union"),
    @XmlEnumValue("visual-totals")
    VISUAL_TOTALS("visual-totals");
    /**
     * Stored literal for the constant; Enum.name() differs from it whenever the literal has a
     * hyphen, as with EMPTY_LEVEL versus "empty-level".
     */
    private final String value;

    FunctionST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the twenty-one constants in order until one's literal equals v; "range" returns RANGE
     * and does not match RELATIVE_DATE_RANGE, since the comparison is whole-string. Unmatched or
     * null input throws IllegalArgumentException after the full scan.
     */
    public static FunctionST fromValue(String v) {
        for (FunctionST c: FunctionST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
