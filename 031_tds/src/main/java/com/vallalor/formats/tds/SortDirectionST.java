package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SortDirection-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SortDirection-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ASC"/>
 *     &lt;enumeration value="DESC"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SortDirection-ST")
@XmlEnum
public enum SortDirectionST {

    /**
     * The constant names double as the XML literals, so renaming one changes the file format.
     */
    ASC,
    DESC;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive. "asc" throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static SortDirectionST fromValue(String v) {
        return valueOf(v);
    }

}
