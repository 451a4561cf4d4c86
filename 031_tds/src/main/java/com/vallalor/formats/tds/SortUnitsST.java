package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SortUnits-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SortUnits-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="percent"/>
 *     &lt;enumeration value="records"/>
 *     &lt;enumeration value="sample-percent"/>
 *     &lt;enumeration value="sample-records"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SortUnits-ST")
@XmlEnum
public enum SortUnitsST {

    @XmlEnumValue("percent")
    PERCENT("percent"),
    @XmlEnumValue("records")
    RECORDS("records"),
    /**
     * Hyphenated literals such as "sample-percent" reach their underscored constants only through
     * these annotations. The constructor strings must match the annotations exactly.
     */
    @XmlEnumValue("sample-percent")
    SAMPLE_PERCENT("sample-percent"),
    @XmlEnumValue("sample-records")
    SAMPLE_RECORDS("sample-records");
    private final String value;

    SortUnitsST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only an exact match is accepted. "sample_percent", "SAMPLE-PERCENT" or null throws
     * IllegalArgumentException.
     */
    public static SortUnitsST fromValue(String v) {
        for (SortUnitsST c: SortUnitsST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
