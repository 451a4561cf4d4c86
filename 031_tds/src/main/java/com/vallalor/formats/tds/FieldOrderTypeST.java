package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for the order of fields displayed in the namespace panel.
 * 
 * <p>Java class for FieldOrderType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="FieldOrderType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="datasource-order"/>
 *     &lt;enumeration value="alpha-per-table"/>
 *     &lt;enumeration value="alphabetical-order"/>
 *     &lt;enumeration value="custom-order"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "FieldOrderType-ST")
@XmlEnum
public enum FieldOrderTypeST {


    /**
     * fields appear in datasource order
     * 
     */
    @XmlEnumValue("datasource-order")
    DATASOURCE_ORDER("datasource-order"),

    /**
     * fields appear in alpha order per table
     * 
     */
    @XmlEnumValue("alpha-per-table")
    ALPHA_PER_TABLE("alpha-per-table"),

    /**
     * fields appear in alpha order in just one list
     * 
     */
    @XmlEnumValue("alphabetical-order")
    ALPHABETICAL_ORDER("alphabetical-order"),

    /**
     * fields appear in a custom order
     * 
     */
    @XmlEnumValue("custom-order")
    CUSTOM_ORDER("custom-order");
    /**
     * Hyphenated lower-case XML text. Constant names use underscores instead, so name() does not
     * give the XML form.
     */
    private final String value;

    FieldOrderTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact match required: "datasource_order" or "Alpha-Per-Table" find nothing.
     */
    public static FieldOrderTypeST fromValue(String v) {
        for (FieldOrderTypeST c: FieldOrderTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Thrown for unknown text and for null; the message is the rejected text.
        throw new IllegalArgumentException(v);
    }

}
