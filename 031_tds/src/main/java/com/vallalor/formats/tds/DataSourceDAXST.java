package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for DAX classification.
 * 
 * <p>Java class for DataSource-DAX-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DataSource-DAX-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="DAX"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DataSource-DAX-ST")
@XmlEnum
public enum DataSourceDAXST {

    DAX;

    public String value() {
        return name();
    }

    public static DataSourceDAXST fromValue(String v) {
        // Enum.valueOf throws NullPointerException for null, not IllegalArgumentException.
        return valueOf(v);
    }

}
