package com.cyralor.onerx.service.pojo;

/**
 * Semantic role of a column group in an Excel export header.
 */
public enum ExcelHeaderTone {
    /**
     * single() always assigns IDENTITY; of() takes the tone from its caller.
     */
    IDENTITY,
    MEASURE,
    TOTAL,
    REFERENCE
}
