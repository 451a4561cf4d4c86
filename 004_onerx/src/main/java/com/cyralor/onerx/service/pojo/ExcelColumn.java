package com.cyralor.onerx.service.pojo;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A single column of an Excel export: its header text plus an optional cell number format.
 *
 * <p>{@link #numberFormat} is the raw Excel number-format pattern for the column's data cells; {@code null} means no explicit format.
 */
@AllArgsConstructor
@Getter
public class ExcelColumn {

    /** Thousands-grouped integer. */
    public static final String COUNT_FORMAT = "#,##0";
    /** Thousands-grouped two-decimal amount - money. */
    public static final String MONEY_FORMAT = "#,##0.00";

    private final String header;
    private final String numberFormat; // nullable -> no explicit format

    /** Column with no explicit format. */
    public static ExcelColumn text(String header) {
        return new ExcelColumn(header, null);
    }

    /** Whole count with thousands separators. */
    public static ExcelColumn count(String header) {
        // With COUNT_FORMAT, 1234567 shows as 1,234,567 and any fraction is rounded away in
        // display.
        return new ExcelColumn(header, COUNT_FORMAT);
    }

    /** Two-decimal monetary amount with thousands separators. */
    public static ExcelColumn money(String header) {
        // With MONEY_FORMAT, 1234.5 shows as 1,234.50 and 0 shows as 0.00.
        return new ExcelColumn(header, MONEY_FORMAT);
    }
}
