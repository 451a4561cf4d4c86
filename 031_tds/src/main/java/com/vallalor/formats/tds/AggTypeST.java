package com.vallalor.formats.tds;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Simple type for a numeric aggregation type.
 * <p>
 * Java class for AggType-ST.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AggType-ST">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Avg"/>
 *     &lt;enumeration value="Min"/>
 *     &lt;enumeration value="Max"/>
 *     &lt;enumeration value="Count"/>
 *     &lt;enumeration value="CountD"/>
 *     &lt;enumeration value="Default"/>
 *     &lt;enumeration value="Sum"/>
 *     &lt;enumeration value="Stdev"/>
 *     &lt;enumeration value="StdevP"/>
 *     &lt;enumeration value="Var"/>
 *     &lt;enumeration value="VarP"/>
 *     &lt;enumeration value="Median"/>
 *     &lt;enumeration value="SumXSqr"/>
 *     &lt;enumeration value="Year"/>
 *     &lt;enumeration value="Quarter"/>
 *     &lt;enumeration value="Month"/>
 *     &lt;enumeration value="Day"/>
 *     &lt;enumeration value="Week"/>
 *     &lt;enumeration value="Weekday"/>
 *     &lt;enumeration value="MY"/>
 *     &lt;enumeration value="MDY"/>
 *     &lt;enumeration value="Hour"/>
 *     &lt;enumeration value="Minute"/>
 *     &lt;enumeration value="Second"/>
 *     &lt;enumeration value="User"/>
 *     &lt;enumeration value="None"/>
 *     &lt;enumeration value="InOut"/>
 *     &lt;enumeration value="Attribute"/>
 *     &lt;enumeration value="Percentile"/>
 *     &lt;enumeration value="Year-Trunc"/>
 *     &lt;enumeration value="Quarter-Trunc"/>
 *     &lt;enumeration value="Month-Trunc"/>
 *     &lt;enumeration value="Day-Trunc"/>
 *     &lt;enumeration value="Hour-Trunc"/>
 *     &lt;enumeration value="Minute-Trunc"/>
 *     &lt;enumeration value="Second-Trunc"/>
 *     &lt;enumeration value="Week-Trunc"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "AggType-ST")
@XmlEnum
public enum AggTypeST {


    /**
     * Average
     * 
     */
    @XmlEnumValue("Avg")
    AVG("Avg"),

    /**
     * Minimum
     * 
     */
    @XmlEnumValue("Min")
    MIN("Min"),

    /**
     * Maximum
     * 
     */
    @XmlEnumValue("Max")
    MAX("Max"),

    /**
     * Count (not distinct)
     * 
     */
    @XmlEnumValue("Count")
    COUNT("Count"),

    /**
     * Count (distinct)
     * 
     */
    @XmlEnumValue("CountD")
    COUNT_D("CountD"),

    /**
     * Default
     * 
     */
    @XmlEnumValue("Default")
    DEFAULT("Default"),

    /**
     * Sum
     * 
     */
    @XmlEnumValue("Sum")
    SUM("Sum"),

    /**
     * Standard deviation
     * 
     */
    @XmlEnumValue("Stdev")
    STDEV("Stdev"),

    /**
     * Population standard deviation
     * 
     */
    @XmlEnumValue("StdevP")
    STDEV_P("StdevP"),

    /**
     * Variance
     * 
     */
    @XmlEnumValue("Var")
    VAR("Var"),

    /**
     * Population variance
     * 
     */
    @XmlEnumValue("VarP")
    VAR_P("VarP"),

    /**
     * Median
     * 
     */
    @XmlEnumValue("Median")
    MEDIAN("Median"),

    /**
     * Sum of squared values
     * 
     */
    @XmlEnumValue("SumXSqr")
    SUM_X_SQR("SumXSqr"),

    /**
     * Year
     * 
     */
    @XmlEnumValue("Year")
    YEAR("Year"),

    /**
     * Quarter
     * 
     */
    @XmlEnumValue("Quarter")
    QUARTER("Quarter"),

    /**
     * Month
     * 
     */
    @XmlEnumValue("Month")
    MONTH("Month"),

    /**
     * Day
     * 
     */
    @XmlEnumValue("Day")
    DAY("Day"),

    /**
     * Week
     * 
     */
    @XmlEnumValue("Week")
    WEEK("Week"),

    /**
     * Weekday
     * 
     */
    @XmlEnumValue("Weekday")
    WEEKDAY("Weekday"),

    /**
     * Month-Year
     * 
     */
    MY("MY"),

    /**
     * Month-Day-Year
     * 
     */
    MDY("MDY"),

    /**
     * Hour
     * 
     */
    @XmlEnumValue("Hour")
    HOUR("Hour"),

    /**
     * Minute
     * 
     */
    @XmlEnumValue("Minute")
    MINUTE("Minute"),

    /**
     * Second
     * 
     */
    @XmlEnumValue("Second")
    SECOND("Second"),

    /**
     * User defined aggregation
     * 
     */
    @XmlEnumValue("User")
    USER("User"),

    /**
     * No aggregation
     * 
     */
    @XmlEnumValue("None")
    NONE("None"),

    /**
     * From here on the constants carry no description; the exact string in each annotation is the
     * XML form. It must match the constructor argument character for character, because JAXB reads
     * the annotation and fromValue reads the field.
     */
    @XmlEnumValue("InOut")
    IN_OUT("InOut"),

    @XmlEnumValue("Attribute")
    ATTRIBUTE("Attribute"),

    @XmlEnumValue("Percentile")
    PERCENTILE("Percentile"),

    /**
     * The "-Trunc" values keep the hyphen in XML, while the constant names use an underscore. Only
     * value(), not name(), gives the text as written to the file.
     */
    @XmlEnumValue("Year-Trunc")
    YEAR_TRUNC("Year-Trunc"),

    @XmlEnumValue("Quarter-Trunc")
    QUARTER_TRUNC("Quarter-Trunc"),

    @XmlEnumValue("Month-Trunc")
    MONTH_TRUNC("Month-Trunc"),

    @XmlEnumValue("Day-Trunc")
    DAY_TRUNC("Day-Trunc"),

    @XmlEnumValue("Hour-Trunc")
    HOUR_TRUNC("Hour-Trunc"),

    @XmlEnumValue("Minute-Trunc")
    MINUTE_TRUNC("Minute-Trunc"),

    @XmlEnumValue("Second-Trunc")
    SECOND_TRUNC("Second-Trunc"),

    @XmlEnumValue("Week-Trunc")
    WEEK_TRUNC("Week-Trunc");
    private final String value;

    AggTypeST(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan over values(), which returns a new array on each call. The match is exact and
     * case-sensitive, so "avg" or "Year_Trunc" find nothing.
     */
    public static AggTypeST fromValue(String v) {
        for (AggTypeST c: AggTypeST.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached for any text outside the list and also for null, since equals(null) is always
        // false. The message is the rejected text.
        throw new IllegalArgumentException(v);
    }

}
