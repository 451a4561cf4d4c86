package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for a calculated member type.
 * 
 * <p>Java class for DataSource-CalculatedMemberType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DataSource-CalculatedMemberType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="member"/>
 *     &lt;enumeration value="measure"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DataSource-CalculatedMemberType-ST")
@XmlEnum
public enum DataSourceCalculatedMemberTypeST {


    /**
     * Calculated member type for grid context
     * 
     */
    @XmlEnumValue("member")
    MEMBER("member"),

    /**
     * Calculated member type for aggregate context
     * 
     */
    @XmlEnumValue("measure")
    MEASURE("measure");
    private final String value;

    DataSourceCalculatedMemberTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Whole-string, case-sensitive match: "member" gives MEMBER and "measure" gives MEASURE;
     * anything else throws.
     */
    public static DataSourceCalculatedMemberTypeST fromValue(String v) {
        for (DataSourceCalculatedMemberTypeST c: DataSourceCalculatedMemberTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Also reached for null input.
        throw new IllegalArgumentException(v);
    }

}
