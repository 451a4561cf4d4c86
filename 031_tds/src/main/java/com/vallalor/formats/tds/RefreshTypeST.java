package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RefreshType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="RefreshType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="create"/>
 *     &lt;enumeration value="increment"/>
 *     &lt;enumeration value="add from data source"/>
 *     &lt;enumeration value="add from file"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "RefreshType-ST")
@XmlEnum
public enum RefreshTypeST {

    @XmlEnumValue("create")
    CREATE("create"),
    @XmlEnumValue("increment")
    INCREMENT("increment"),
    /**
     * This literal contains spaces, so it cannot be the constant's name. The annotation supplies
     * the exact text JAXB reads and writes.
     */
    @XmlEnumValue("add from data source")
    ADD_FROM_DATA_SOURCE("add from data source"),
    @XmlEnumValue("add from file")
    ADD_FROM_FILE("add from file");
    private final String value;

    RefreshTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. "Create", null or any other string throws
     * IllegalArgumentException.
     */
    public static RefreshTypeST fromValue(String v) {
        for (RefreshTypeST c: RefreshTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
