package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Indicate if the calculation is static or dynamic
 *         
 * 
 * <p>Java class for EvaluationContext-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="EvaluationContext-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="static"/>
 *     &lt;enumeration value="dynamic"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "EvaluationContext-ST")
@XmlEnum
public enum EvaluationContextST {


    /**
     * The calculation is static
     * 
     */
    @XmlEnumValue("static")
    STATIC("static"),

    /**
     * The calculation is dynamic
     * 
     */
    @XmlEnumValue("dynamic")
    DYNAMIC("dynamic");
    private final String value;

    EvaluationContextST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive match: "Static" is rejected, and null or unknown text throws.
     */
    public static EvaluationContextST fromValue(String v) {
        for (EvaluationContextST c: EvaluationContextST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
