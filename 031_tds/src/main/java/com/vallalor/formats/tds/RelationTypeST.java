package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RelationType-ST.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="RelationType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="join"/>
 *     &lt;enumeration value="subquery"/>
 *     &lt;enumeration value="table"/>
 *     &lt;enumeration value="stored-proc"/>
 *     &lt;enumeration value="text"/>
 *     &lt;enumeration value="union"/>
 *     &lt;enumeration value="batch-union"/>
 *     &lt;enumeration value="pivot"/>
 *     &lt;enumeration value="project"/>
 *     &lt;enumeration value="text-transform"/>
 *     &lt;enumeration value="collection"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "RelationType-ST")
@XmlEnum
public enum RelationTypeST {

    @XmlEnumValue("join")
    JOIN("join"),
    @XmlEnumValue("subquery")
    SUBQUERY("subquery"),
    @XmlEnumValue("table")
    TABLE("table"),
    @XmlEnumValue("stored-proc")
    STORED_PROC("stored-proc"),
    @XmlEnumValue("text")
    TEXT("text"),
    @XmlEnumValue("union")
    UNION("union"),
    @XmlEnumValue("batch-union")
    BATCH_UNION("batch-union"),
    @XmlEnumValue("pivot")
    PIVOT("pivot"),
    @XmlEnumValue("project")
    PROJECT("project"),
    @XmlEnumValue("text-transform")
    TEXT_TRANSFORM("text-transform"),
    @XmlEnumValue("collection")
    COLLECTION("collection");
    private final String value;

    RelationTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan over eleven constants using exact, case-sensitive comparison. Null or unknown
     * input, such as "Table", throws IllegalArgumentException with the input as its message.
     */
    public static RelationTypeST fromValue(String v) {
        for (RelationTypeST c: RelationTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
