package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for a boolean value.
 * 
 * <p>Java class for DataSource-YesNo-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DataSource-YesNo-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="yes"/>
 *     &lt;enumeration value="no"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DataSource-YesNo-ST")
@XmlEnum
public enum DataSourceYesNoST {


    /**
     * something is true, on
     * 
     */
    @XmlEnumValue("yes")
    YES("yes"),

    /**
     * something is false, off
     * 
     */
    @XmlEnumValue("no")
    NO("no");
    /**
     * Only "yes" and "no" in lower case. This is not xs:boolean, so "true" or "1" are not
     * accepted.
     */
    private final String value;

    DataSourceYesNoST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive: "YES" or "No" throw, as does null.
     */
    public static DataSourceYesNoST fromValue(String v) {
        for (DataSourceYesNoST c: DataSourceYesNoST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
