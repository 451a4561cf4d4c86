/*
 * Binds MetadataRecord-Class-ST to fourteen constants, each storing its XML literal; value() and
 * fromValue convert between constant and text.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "MetadataRecord-Class-ST")
@XmlEnum
public enum MetadataRecordClassST {

    @XmlEnumValue("column")
    COLUMN("column"),
    @XmlEnumValue("measure")
    MEASURE("measure"),
    @XmlEnumValue("level")
    LEVEL("level"),
    @XmlEnumValue("dimension")
    DIMENSION("dimension"),
    @XmlEnumValue("hierarchy")
    HIERARCHY("hierarchy"),
    @XmlEnumValue("remote-set")
    REMOTE_SET("remote-set"),
    @XmlEnumValue("granularity")
    GRANULARITY("granularity"),
    /**
     * Constant names replace hyphens with underscores, so Enum.valueOf("pair-hierarchy") fails;
     * only fromValue accepts the XML literal.
     */
    @XmlEnumValue("pair-hierarchy")
    PAIR_HIERARCHY("pair-hierarchy"),
    @XmlEnumValue("capability")
    CAPABILITY("capability"),
    @XmlEnumValue("primary-key")
    PRIMARY_KEY("primary-key"),
    @XmlEnumValue("foreign-key")
    FOREIGN_KEY("foreign-key"),
    @XmlEnumValue("sampled-data")
    SAMPLED_DATA("sampled-data"),
    @XmlEnumValue("unique-constraint")
    UNIQUE_CONSTRAINT("unique-constraint"),
    @XmlEnumValue("table-statistic")
    TABLE_STATISTIC("table-statistic");
    /**
     * Declaration order fixes ordinal() and the order of values(); inserting a constant shifts the
     * ordinals of those after it.
     */
    private final String value;

    MetadataRecordClassST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan in declaration order; "hierarchy" returns HIERARCHY and not PAIR_HIERARCHY,
     * because equals needs the full string. Null or unlisted text throws IllegalArgumentException.
     */
    public static MetadataRecordClassST fromValue(String v) {
        for (MetadataRecordClassST c: MetadataRecordClassST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
