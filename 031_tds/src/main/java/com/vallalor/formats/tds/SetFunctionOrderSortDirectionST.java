package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SetFunction-OrderSortDirection-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SetFunction-OrderSortDirection-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ASC"/>
 *     &lt;enumeration value="DESC"/>
 *     &lt;enumeration value="BASC"/>
 *     &lt;enumeration value="BDESC"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SetFunction-OrderSortDirection-ST")
@XmlEnum
public enum SetFunctionOrderSortDirectionST {

    ASC,
    DESC,
    BASC,
    BDESC;

    public String value() {
        return name();
    }

    /**
     * Enum.valueOf is case-sensitive. "asc" or an unknown name throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static SetFunctionOrderSortDirectionST fromValue(String v) {
        return valueOf(v);
    }

}
