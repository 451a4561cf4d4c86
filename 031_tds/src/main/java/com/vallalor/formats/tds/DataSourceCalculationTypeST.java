package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for a calculation type.
 * 
 * <p>Java class for DataSource-CalculationType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="DataSource-CalculationType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="tableau"/>
 *     &lt;enumeration value="passthrough"/>
 *     &lt;enumeration value="bin"/>
 *     &lt;enumeration value="categorical-bin"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DataSource-CalculationType-ST")
@XmlEnum
public enum DataSourceCalculationTypeST {


    /**
     * tableau formula
     * 
     */
    @XmlEnumValue("tableau")
    TABLEAU("tableau"),

    /**
     * pass through external formula
     * 
     */
    @XmlEnumValue("passthrough")
    PASSTHROUGH("passthrough"),

    /**
     * bin information
     * 
     */
    @XmlEnumValue("bin")
    BIN("bin"),

    /**
     * category bin information
     * 
     */
    @XmlEnumValue("categorical-bin")
    CATEGORICAL_BIN("categorical-bin");
    /**
     * XML text. "categorical-bin" keeps its hyphen while the constant uses an underscore, so only
     * this string gives the XML form.
     */
    private final String value;

    DataSourceCalculationTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup; "Tableau" or "categorical_bin" are rejected.
     */
    public static DataSourceCalculationTypeST fromValue(String v) {
        for (DataSourceCalculationTypeST c: DataSourceCalculationTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Also reached for null.
        throw new IllegalArgumentException(v);
    }

}
