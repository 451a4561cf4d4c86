package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StatisticalModelClass-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="StatisticalModelClass-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="cluster-k-means"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "StatisticalModelClass-ST")
@XmlEnum
public enum StatisticalModelClassST {

    /**
     * This is the only literal, so fromValue accepts exactly "cluster-k-means". Another model
     * class needs a new constant whose annotation and constructor string match.
     */
    @XmlEnumValue("cluster-k-means")
    CLUSTER_K_MEANS("cluster-k-means");
    private final String value;

    StatisticalModelClassST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Anything else throws IllegalArgumentException, including null and "CLUSTER_K_MEANS".
     */
    public static StatisticalModelClassST fromValue(String v) {
        for (StatisticalModelClassST c: StatisticalModelClassST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
