package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for a data scaling.
 * 
 * <p>Java class for DataScaling-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DataScaling-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="none"/>
 *     &lt;enumeration value="standardized"/>
 *     &lt;enumeration value="normalized"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DataScaling-ST")
@XmlEnum
public enum DataScalingST {


    /**
     * No data scaling should be used.
     * 
     */
    @XmlEnumValue("none")
    NONE("none"),

    /**
     * Data should be standardized.
     * 
     */
    @XmlEnumValue("standardized")
    STANDARDIZED("standardized"),

    /**
     * Data should be normalized.
     * 
     */
    @XmlEnumValue("normalized")
    NORMALIZED("normalized");
    /**
     * XML text in lower case; it must equal the annotation of the same constant.
     */
    private final String value;

    DataScalingST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact match only: "None" is rejected, and null or unknown text throws
     * IllegalArgumentException.
     */
    public static DataScalingST fromValue(String v) {
        for (DataScalingST c: DataScalingST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
