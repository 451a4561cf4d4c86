/*
 * Lists aggregation and date-part kinds, each paired with the exact string that stands for it in
 * text form. value() gives that string and fromValue() maps a string back to its constant.
 */
package com.elverel.maestro.logicalQuery.instance;

public enum AggregateTypeEnum {
    AVG("Avg"),
    MIN("Min"),
    MAX("Max"),
    COUNT("Count"),
    COUNT_D("CountD"),
    DEFAULT("Default"),
    SUM("Sum"),
    STDEV("Stdev"),
    STDEV_P("StdevP"),
    VAR("Var"),
    VAR_P("VarP"),
    MEDIAN("Median"),
    SUM_X_SQR("SumXSqr"),
    YEAR("Year"),
    QUARTER("Quarter"),
    MONTH("Month"),
    DAY("Day"),
    WEEK("Week"),
    WEEKDAY("Weekday"),
    MY("MY"),
    MDY("MDY"),
    HOUR("Hour"),
    MINUTE("Minute"),
    SECOND("Second"),
    USER("User"),
    NONE("None"),
    IN_OUT("InOut"),
    ATTRIBUTE("Attribute"),
    PERCENTILE("Percentile"),
    COLLECT("Collect"),
    /**
     * The truncation kinds use hyphenated strings; for example, YEAR_TRUNC is written as
     * "Year-Trunc".
     */
    YEAR_TRUNC("Year-Trunc"),
    QUARTER_TRUNC("Quarter-Trunc"),
    MONTH_TRUNC("Month-Trunc"),
    DAY_TRUNC("Day-Trunc"),
    HOUR_TRUNC("Hour-Trunc"),
    MINUTE_TRUNC("Minute-Trunc"),
    SECOND_TRUNC("Second-Trunc"),
    WEEK_TRUNC("Week-Trunc");
    private final String m_value;

    AggregateTypeEnum(String v) {
        m_value = v;
    }

    public String value() {
        return m_value;
    }

    /**
     * Scans every constant and compares with equals, so matching is exact and case-sensitive. For
     * example, "CountD" returns COUNT_D, while "countd" or null matches nothing and throws
     * IllegalArgumentException carrying the input.
     */
    public static AggregateTypeEnum fromValue(String v) {
        for (AggregateTypeEnum c: AggregateTypeEnum.values()) {
            if (c.m_value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
