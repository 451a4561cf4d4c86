package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for an alias type.
 * <p>
 * Java class for AliasType-ST.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AliasType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="alias-key"/>
 *     &lt;enumeration value="alias-key-name"/>
 *     &lt;enumeration value="alias-key-medname"/>
 *     &lt;enumeration value="alias-key-longname"/>
 *     &lt;enumeration value="alias-name"/>
 *     &lt;enumeration value="alias-name-key"/>
 *     &lt;enumeration value="alias-medname"/>
 *     &lt;enumeration value="alias-medname-key"/>
 *     &lt;enumeration value="alias-longname"/>
 *     &lt;enumeration value="alias-longname-key"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "AliasType-ST")
@XmlEnum
public enum AliasTypeST {


    /**
     * the value is the key with no additional label;
     *                 equivalent to alias when no aliases
     *             
     * 
     */
    @XmlEnumValue("alias-key")
    ALIAS_KEY("alias-key"),

    /**
     * the value is the key followed by its name
     * 
     */
    @XmlEnumValue("alias-key-name")
    ALIAS_KEY_NAME("alias-key-name"),

    /**
     * the value is the key followed by its medium name
     * 
     */
    @XmlEnumValue("alias-key-medname")
    ALIAS_KEY_MEDNAME("alias-key-medname"),

    /**
     * the value is the key followed by its long name
     * 
     */
    @XmlEnumValue("alias-key-longname")
    ALIAS_KEY_LONGNAME("alias-key-longname"),

    /**
     * the value is the name with no additional label;
     *                 equivalent to alias when no aliases
     *             
     * 
     */
    @XmlEnumValue("alias-name")
    ALIAS_NAME("alias-name"),

    /**
     * the value is the name followed by its key
     * 
     */
    @XmlEnumValue("alias-name-key")
    ALIAS_NAME_KEY("alias-name-key"),

    /**
     * the value is the medium name with no additional label;
     *                 equivalent to alias when no aliases
     *             
     * 
     */
    @XmlEnumValue("alias-medname")
    ALIAS_MEDNAME("alias-medname"),

    /**
     * the value is the medium name followed by its key
     * 
     */
    @XmlEnumValue("alias-medname-key")
    ALIAS_MEDNAME_KEY("alias-medname-key"),

    /**
     * the value is the long name with no additional label;
     *                 equivalent to alias when no aliases
     *             
     * 
     */
    @XmlEnumValue("alias-longname")
    ALIAS_LONGNAME("alias-longname"),

    /**
     * the value is the long name followed by its key
     * 
     */
    @XmlEnumValue("alias-longname-key")
    ALIAS_LONGNAME_KEY("alias-longname-key");
    private final String value;

    AliasTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match against the ten values. "Alias-Key" or a value with surrounding
     * spaces matches nothing.
     */
    public static AliasTypeST fromValue(String v) {
        for (AliasTypeST c: AliasTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Thrown for unknown text and for null; the message is the rejected text itself.
        throw new IllegalArgumentException(v);
    }

}
